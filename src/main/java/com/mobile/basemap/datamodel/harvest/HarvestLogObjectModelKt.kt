/*
 * Declares compile-time constants: one integer activity identifier followed by string keys for
 * harvest measurements and details, such as antler points, scores, horn sizes and days hunted. The
 * JvmName annotation fixes the name of the Java class holding them.
 */
@file:JvmName("HarvestLogObjectModelKt")

package com.mobile.basemap.datamodel.harvest

/**
 * The only Int constant here; every other constant is a String key.
 */
const val HUNTING_ACTIVITY_ID = 1
const val LENGTH = "length"
const val WEIGHT = "weight"
const val ANTLER_SPREAD = "antlerSpread"
const val ENTRY = "entry"
const val ANTLER_PTS_L = "antlerPTSL"
const val ANTLER_PTS_R = "antlerPTSR"
const val GROSS_SCORE = "grossScore"
const val NET_SCORE = "netScore"
const val DAYS_HUNTED = "daysHunted"
const val UNIT_GMU = "unit"
const val HORN_CIRCUMFERENCE = "hornCircumference"
const val HORN_SPREAD = "hornSpread"
const val HORN_LENGTH = "hornLength"
const val SKULL_SIZE = "skullSize"
const val ANTLERS = "antlers"
const val GEAR_COMMENTS = "gearComments"
const val BEARD_LENGTH = "beardLength"
const val SPUR_LENGTH = "spurLength"
const val SEX = "sex"
const val TOTAL = "total"
