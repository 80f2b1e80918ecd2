/*
 * A log entry; only time is immutable after construction.
 */
package com.mobile.basemap.logging

data class RemoteLog(
    var priority: String,
    var tag: String?,
    var message: String,
    var data: Map<String,Any>?,
    var throwable: String?,
    val time : String
)
