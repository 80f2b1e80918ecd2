package com.mobile.basemap.fragments

/**
 * Marker Interface used to define which Interface needs to be used in a Fragment.
 */
interface IFragmentListener
