/*
 * Declares internal string constants, compiled into a Java class named BasemapTokenInterceptorKt.
 */
@file:JvmName("BasemapTokenInterceptorKt")

package com.mobile.basemap.api.token

internal const val APP_VERSION = "Version"

internal const val PLATFORM = "Platform"
