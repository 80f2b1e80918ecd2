package com.mobile.basemap.datamodel

/**
 * Integer codes for deep link actions, numbered 1 to 12 with no gaps or repeats. A new action
 * needs an unused number, since each action is told apart only by its value.
 */
object DeepLinkActions {
    //open offline maps deep link action
    const val DEEP_LINK_ACTION_OFFLINE_MAPS = 1

    //show layer deep link action
    const val DEEP_LINK_ACTION_SHOW_LAYER = 2

    //follow tracking deep link action
    const val DEEP_LINK_ACTION_TRACKING = 3

    //open weather center deep link action
    const val DEEP_LINK_ACTION_WEATHER_CENTER = 4

    //add a marker on the map from this deep link action
    const val DEEP_LINK_ACTION_ADD_MARKER = 5

    //add a stand on the basemap from this deep link action
    const val DEEP_LINK_ACTION_ADD_STAND = 6

    //set the ideal wind direction on the basemap from this deep link action
    const val DEEP_LINK_ACTION_IDEAL_WIND_DIRECTION = 7

    //check the wind direction on basemap from this deep link action
    const val DEEP_LINK_ACTION_CHECK_WIND = 8

    //draw a line on the map from this deep link action
    const val DEEP_LINK_ACTION_DRAW_LINE = 9

    //draw a circle on the map from this deep link action
    const val DEEP_LINK_ACTION_DRAW_CIRCLE = 10

    //draw a shape on the basemap from this deep link action
    const val DEEP_LINK_ACTION_DRAW_SHAPE = 11

    //open base link deep link action
    const val DEEP_LINK_ACTION_BASE_LINK = 12
}
