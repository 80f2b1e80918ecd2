/*
 * URL encoding and decoding helpers that accept null: null input, or a failure during conversion,
 * yields an empty string instead of an exception. The Ex variants use Android's Uri codec, and the
 * others use java.net with UTF-8.
 */
package com.mobile.basemap.utils

import android.net.Uri
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

object UrlUtils {
    var MAX_URL_LENGTH = 2000

    fun urlEncodeEx(text: String?): String {
        return if (text == null) "" else try {
            Uri.encode(text)
        } catch (ex: Exception) {
            ""
        }
    }

    fun urlDecodeEx(text: String?): String {
        return if (text == null) "" else try {
            Uri.decode(text)
        } catch (ex: Exception) {
            ""
        }
    }

    // Spaces are encoded as %20 rather than the form-encoding '+'
    fun urlEncode(text: String?): String {
        return if (text == null) "" else try {
            URLEncoder.encode(text, "UTF-8").replace("+", "%20")
        } catch (ex: UnsupportedEncodingException) {
            ""
        }
    }

    /**
     * Unlike the output of urlEncode, a '+' in the input decodes to a space.
     */
    fun urlDecode(text: String?): String {
        return if (text == null) "" else try {
            URLDecoder.decode(text, "UTF-8")
        } catch (ex: Exception) {
            ""
        }
    }
}
