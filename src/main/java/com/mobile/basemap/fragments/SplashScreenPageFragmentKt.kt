package com.mobile.basemap.fragments

/**
 * Argument key, visible only inside this file.
 */
private const val ARG_IMAGE_SRC = "arg_image_src"
