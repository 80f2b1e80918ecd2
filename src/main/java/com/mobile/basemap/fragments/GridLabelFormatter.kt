package com.mobile.basemap.fragments

/**
 * The overall-track graph labels its axes like the other track graphs: distance unit on x,
 * elevation unit on y.
 */
typealias GridLabelFormatter = UnitLabelFormatter
