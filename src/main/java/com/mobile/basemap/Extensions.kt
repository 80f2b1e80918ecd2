/*
 * Top-level Kotlin extension functions and properties used across the map app, grouped by concern:
 * view visibility and click throttling; Joda-Time and java.time date parsing and formatting;
 * clickable spans inside TextView text; opening links through intents; gear-drop contest time
 * windows and marker lookups; and small numeric helpers for bearings, rounding, density and color
 * alpha. The functions share no state, and each works only on its receiver and arguments. The
 * URL-taking span helpers call openLink from their click handlers. The span helpers replace the
 * TextView's text and movement method in place. Every date helper builds a new formatter on each
 * call.
 */
package com.mobile.basemap

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.CacheResolution
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.events.SafeClickListener
import com.mobile.basemap.fragments.HarvestLogEighthsPickerDialog
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.map.GearDropMarkerWrapper
import com.mobile.basemap.utils.DistanceUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.time.LocalDate
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.math.round
import kotlin.math.roundToInt

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/**
 * Only latitude and longitude carry over, so altitude, accuracy and time are dropped.
 */
fun Location.toLatLng() = LatLng(latitude, longitude)

/**
 * GONE removes the view from layout, while invisible() below hides it but keeps its space.
 */
fun View.gone() {
    visibility = View.GONE
}

fun View.isGone(): Boolean {
    return View.GONE == visibility
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

// Plain-call forms, show(view) / gone(view) / invisible(view), as callers write them.
@JvmName("showView")
fun show(view: View?) { view?.show() }

@JvmName("goneView")
fun gone(view: View?) { view?.gone() }

@JvmName("invisibleView")
fun invisible(view: View?) { view?.invisible() }

fun View.isInvisible(): Boolean {
    return View.INVISIBLE == visibility
}

/**
 * The short-time style follows the default locale, but the formatter is switched to the DateTime's
 * own zone, so the hour shown is the one in that zone.
 */
fun DateTime.formatShortTime(): String = toString(DateTimeFormat.shortTime().withZone(zone))

/**
 * The short time is lowercased and cut at the first "m", so an English "3:45 PM" becomes "3:45 p";
 * text with no "m" comes back whole.
 */
fun DateTime.formatVeryShortTime(): String = toString(DateTimeFormat.shortTime().withZone(zone))
        .lowercase()
        .substringBefore("m")

fun Long.toUtc(): String {
    // Quoted text and the trailing "-00:00" are written out literally, and the fields come from
    // DateTime(this), which is built from epoch milliseconds.
    val fmt: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS-00:00")

    return DateTime(this).toString(fmt)
}

fun String.parseUtcDateTime(): DateTime {
    // The pattern has no zone, so parsing uses the default zone; input with extra text such as
    // milliseconds or an offset makes Joda throw IllegalArgumentException.
    val dtf: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")

    return dtf.parseDateTime(this)
}

fun String.parseIsoDateTimeWithZone(): DateTime {
    // ZZ reads offsets written with a colon; the parsed instant is then expressed in the default
    // zone, because offset parsing is not requested.
    val dtf: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");
    return dtf.parseDateTime(this)
}

fun String.toShortDate(): String {
    val fmt: DateTimeFormatter = DateTimeFormat.forPattern("MM/dd/yy")
    // DateTime(String) accepts ISO 8601 text through Joda's converter and throws on anything else,
    // and the year is cut to two digits.
    return DateTime(this).toString(fmt)
}

/**
 * Null or empty input gives null, and text already shaped as two, two and four slash-separated
 * digits is returned as is; anything else is treated as ISO 8601, so non-ISO text throws.
 */
fun String?.toDoBDate(): String? {
    if (this.isNullOrEmpty()) {
        return null
    }

    // matches needs the whole string to fit, and digit values are not range-checked.
    val pattern = Regex("(\\d{2}/\\d{2}/\\d{4})")
    if (pattern.matches(this)) {
        return this
    }

    val fmt: DateTimeFormatter = DateTimeFormat.forPattern("MM/dd/yyyy")
    return DateTime(this).toString(fmt)
}

/**
 * Turns month/day/year slash text into ISO year-month-day. Empty input and every parse failure
 * both return "", because the exception is swallowed and output keeps its start value.
 */
fun String.toDbDate(): String {
    if (isEmpty()) return ""

    var output = ""
    try {
        val formatter = java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy")
        output = LocalDate.parse(this, formatter)
            .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    } catch (e: Exception) {
    }

    return output
}

fun Date.toDoBDate(): String {
    val fmt: DateTimeFormatter = DateTimeFormat.forPattern("MM/dd/yyyy")
    return DateTime(this).toString(fmt)
}

/**
 * pattern uses Joda syntax, and an invalid pattern throws IllegalArgumentException.
 */
fun Date.formatTo(pattern: String): String {
    val fmt: DateTimeFormatter = DateTimeFormat.forPattern(pattern)
    return DateTime(this).toString(fmt)
}

/**
 * The month name is spelled out in the default locale.
 */
fun DateTime.formatLongDate(): String = toString(DateTimeFormat.forPattern("MMMM dd, yyyy"))

/**
 * Uses the same pattern that parseIsoDateTimeWithZone reads, so the output parses back to the same
 * instant to the second.
 */
fun DateTime.formatIsoDateTimeWithZone(): String {
    val fmt: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ")
    return DateTime(this).toString(fmt)
}

/**
 * Opens url and then runs secondaryAction on each tap of the hint-styled label.
 */
fun TextView.spanClickableHint(label: String, url: String, secondaryAction: () -> Unit = {}) =
        spanClickableHint(label) {
            context.openLink(url)
            secondaryAction()
        }

/**
 * Tapping the green-styled label only runs secondaryAction and opens no link.
 */
fun TextView.linkify(label: String, secondaryAction: () -> Unit = {}) =
        spanClickableText(label) {
            secondaryAction()
        }

fun TextView.spanClickableText(label: String, url: String, secondaryAction: () -> Unit = {}) =
        spanClickableText(label) {
            context.openLink(url)
            secondaryAction()
        }

/**
 * Does nothing when the text is blank or lacks label. label is matched literally, so its regex
 * metacharacters are plain text. Every match gets its own span that starts at the match and runs
 * label.length characters.
 */
fun TextView.spanClickableHint(label: String, onClick: () -> Unit) {
    if (text.isNotBlank() && text.contains(label)) {
        val spannable = Spannable.Factory.getInstance().newSpannable(text)
        val matches = Regex.escape(label).toRegex().findAll(text)

        matches.forEach {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick()
                }

                // Leaving out super skips the default link color and underline, so the hint keeps
                // the text's own look.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }
            spannable.setSpan(
                    clickableSpan,
                    it.range.first,
                    it.range.first + label.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text = spannable
        // Without LinkMovementMethod, ClickableSpans receive no taps.
        movementMethod = LinkMovementMethod.getInstance()
    }
}

/**
 * Works like spanClickableHint, but each match also gets the basemapGreen foreground color, and
 * the default ClickableSpan drawing (underline) is kept.
 */
fun TextView.spanClickableText(label: String, onClick: () -> Unit) {
    if (text.isNotBlank() && text.contains(label)) {
        val spannable = Spannable.Factory.getInstance().newSpannable(text)
        val matches = Regex.escape(label).toRegex().findAll(text)

        matches.forEach {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick()
                }
            }

            spannable.setSpan(
                    clickableSpan,
                    it.range.first,
                    it.range.first + label.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.basemapGreen)),
                    it.range.first,
                    it.range.first + label.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text = spannable
        movementMethod = LinkMovementMethod.getInstance()
    }
}

fun TextView.makeClickable(label: String, url: String) = lookClickable(label) { context.openLink(url) }

/**
 * Only the first occurrence, found with indexOf, gets the click and color spans, and label is
 * matched literally here, unlike the regex-based helpers above.
 */
fun TextView.lookClickable(label: String, onClick: () -> Unit) {

    if (text.isNotBlank() && text.contains(label)) {
        val spannable = Spannable.Factory.getInstance().newSpannable(text)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }
        spannable.setSpan(clickableSpan, this.text.indexOf(label), this.text.indexOf(label) + label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.basemapGreen)), this.text.indexOf(label), this.text.indexOf(label) + label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.text = spannable
        this.movementMethod = LinkMovementMethod.getInstance()
    }
}

fun Context.openLink(link: String?, forceBrowser: Boolean = false) {
    link?.let {
        val uri = Uri.parse(link).let { uri ->
            if (!it.startsWith("http://") && !it.startsWith("https://")) {
                Uri.parse("http://$link")
            } else uri
        }
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // With forceBrowser, the intent is pinned to the first matching handler outside this app's
        // own package, and nothing starts if there is none. Both branches check resolveActivity
        // first, so no activity launches when nothing can handle the URI.
        if (forceBrowser) {
            // Pick the first handler that is not this app itself
            val resInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            val resInfo = resInfos.firstOrNull { info ->
                info.activityInfo.packageName != "com.mobile.basemap"
            }

            resInfo?.let {
                intent.setPackage(resInfo.activityInfo.packageName)

                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        } else {
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }

    }
}

/**
 * Lets a subscription chain end with .addTo(disposables), so that clearing the composite disposes
 * this subscription.
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}

/**
 * The contest runs from startDate to closeDate when closeDate is set, and to endDate otherwise;
 * both bounds are strict against the current time.
 */
fun GearDropModel.isCurrent(): Boolean {
    return if (closeDate == null) {
        DateTime(startDate.time).isBeforeNow && DateTime(endDate.time).isAfterNow
    } else {
        DateTime(startDate.time).isBeforeNow && DateTime(closeDate.time).isAfterNow
    }
}

/**
 * When closeDate is set, the winner period is the span after endDate and before closeDate.
 */
fun GearDropModel.isInWinnerPeriod(): Boolean {
    return if (closeDate == null) {
        DateTime(endDate.time).isBeforeNow && DateTime(endDate.time).isAfterNow
    } else {
        DateTime(endDate.time).isBeforeNow && DateTime(closeDate.time).isAfterNow
    }
}

/**
 * The receiver is in seconds. For example, 93784 gives days 1; the remaining 7384 gives hours 2;
 * the remaining 184 gives minutes 3. The result is "01 Days, 02 Hours, 03 Min", and leftover
 * seconds are dropped.
 */
fun Long.formatGearDropTimeRemaining(): String {
    val days = TimeUnit.SECONDS.toDays(this)
    val hours = TimeUnit.SECONDS.toHours(this - TimeUnit.DAYS.toSeconds(days))
    val minutes = TimeUnit.SECONDS.toMinutes(this - TimeUnit.DAYS.toSeconds(days) - TimeUnit.HOURS.toSeconds(hours))
    val seconds = TimeUnit.MINUTES.toSeconds(minutes)

    return "${days.format(2)} Days, ${hours.format(2)} Hours, ${minutes.format(2)} Min"
}

/**
 * Same breakdown as formatGearDropTimeRemaining, shown as day:hour:minute, so 93784 seconds gives
 * "01:02:03".
 */
fun Long.formatFreeWeekTimeRemaining(): String {
    val days = TimeUnit.SECONDS.toDays(this)
    val hours = TimeUnit.SECONDS.toHours(this - TimeUnit.DAYS.toSeconds(days))
    val minutes = TimeUnit.SECONDS.toMinutes(this - TimeUnit.DAYS.toSeconds(days) - TimeUnit.HOURS.toSeconds(hours))
    val seconds = TimeUnit.MINUTES.toSeconds(minutes)

    return "${days.format(2)}:${hours.format(2)}:${minutes.format(2)}"
}

/**
 * Shows whole days once there is at least one, for example 93784 gives "1 DAYS" and 7384 gives "2
 * HOURS"; under an hour gives "0 HOURS".
 */
fun Long.formatDaysOrHours(): String {
    val days = TimeUnit.SECONDS.toDays(this)
    val hours = TimeUnit.SECONDS.toHours(this - TimeUnit.DAYS.toSeconds(days))
    val seconds = TimeUnit.HOURS.toSeconds(hours)

    return if (days == 0L) "${hours} HOURS"
    else "$days DAYS"
}

/**
 * Zero-pads to a width of digits, so 5.format(2) gives "05"; longer numbers are not cut.
 */
fun Long.format(digits: Int) = String.format("%0${digits}d", this)

/**
 * Counts the contest markers that no placed gear drop marker is linked to yet.
 */
fun GearDropModel.availableMarkers(): Int =
        contestMarkers.filter { it.gearDropMarker == null }.size

/**
 * Returns the first wrapped marker whose contest marker id matches, or null, rather than a
 * Boolean.
 */
fun List<GearDropMarkerWrapper>.containsMarkerWithId(contestMarkerId: Int): GearDropMarkerModel? =
        this.firstOrNull { it.gearDropMarker != null && it.gearDropMarker?.gearDropContestMarkerId == contestMarkerId }?.gearDropMarker

fun GearDropMarkerModel.getContestMarkerById(id: Int): GearDropContestMarkerModel? =
        this.gearDrop.contestMarkers?.firstOrNull { it.id == id }

fun GearDropModel.getContestMarkerById(id: Int): GearDropContestMarkerModel? =
        this.contestMarkers.firstOrNull { it.id == id }

/**
 * The three overloads differ only in the timerAmount passed to SafeClickListener: 2000, the
 * caller's duration, or 1000.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) =
        setOnClickListener(SafeClickListener(defaultInterval = 2000, onSafeCLick = onSafeClick))

fun View.setSafeOnClickListener(duration: Int, onSafeClick: (View) -> Unit) =
        setOnClickListener(SafeClickListener(defaultInterval = duration, onSafeCLick = onSafeClick))

fun View.setSafeOnClickListenerWithLessTime(onSafeClick: (View) -> Unit) =
        setOnClickListener(SafeClickListener(defaultInterval = 1000, onSafeCLick = onSafeClick))

/**
 * Sets GONE, blocks clicks and then runs the button's own hide().
 */
fun FloatingActionButton.disable() {
    this.gone()
    isEnabled = false
    hide()
}

/**
 * Restores only visibility and the enabled state and does not call show().
 */
fun FloatingActionButton.enable() {
    visibility = View.VISIBLE
    isEnabled = true
}

/**
 * When focus is lost, keeps only the digits and then appends suffix. A value of exactly 1 switches
 * to the singular unit, so "1 lbs" becomes "1 lb", and a field with no digits stays empty.
 */
fun EditText.addLostFocusListener(suffix: String) {
    setOnFocusChangeListener { view, hasFocus ->
        if (!hasFocus) {
            // Strip everything but numbers
            var newSuffix = suffix
            val sbResult = java.lang.StringBuilder()
            text.forEach {
                if (it.isDigit()) {
                    sbResult.append(it)
                }
            }
            // Writing the digits back first means the reads of text below see only the digits.
            this.setText(sbResult.toString().trim())

            if (text.isNotBlank()) {
                val input = text.toString().toInt()

                // For a value of 1, use the singular form of the unit
                if (input == 1) {
                    when {
                        suffix.contains("inches") -> newSuffix = " inch"
                        suffix.contains("lbs") -> newSuffix = " lb"
                        suffix.contains("days") -> newSuffix = " day"
                        suffix.contains("pts") -> newSuffix = " pt"
                        suffix.contains("feet") -> newSuffix = " foot"
                    }
                }
            } else {
                //If field is just left empty then just leave it empty
                newSuffix = ""
            }
            // Append the unit to the number
            this.setText(this.text.trim().toString() + newSuffix)
        }
    }
}

/**
 * Both a click and gaining focus open the eighths picker. The picked value is written with the
 * singular string resource for 1 and the plural one otherwise. Listening for focus matters because
 * the first tap on an unfocused EditText gives it focus rather than a click.
 */
fun EditText.addEighthsPicker() {
    val context = this.context

    setOnClickListener {
        val function: (Int) -> Unit = {
            if (it == 1) {
                this.setText(context.getString(R.string.harvest_log_eighth, it))
            } else {
                this.setText(context.getString(R.string.harvest_log_eighths, it))
            }
        }
        HarvestLogEighthsPickerDialog(context, function).show()
    }

    setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            val function: (Int) -> Unit = {
                if (it == 1) {
                    this.setText(context.getString(R.string.harvest_log_eighth, it))
                } else {
                    this.setText(context.getString(R.string.harvest_log_eighths, it))
                }
            }
            HarvestLogEighthsPickerDialog(context, function).show()
        }
    }
}

/**
 * Returns the first run of digits as an Int and ignores the text around it, so "12 lbs" gives 12;
 * with no digit it returns null.
 */
fun EditText.getNumber() : Int? {

    if (text == null) {
        return null
    }
    val pattern = Pattern.compile("(\\d+)")
    val m = pattern.matcher(text)
    if (m.find()) {
        return m.group().toInt()
    }

    return null
}

/**
 * Drawable at index 0 of [TextView.getCompoundDrawablesRelative] (start, top, end, bottom)
 */
var TextView.drawableStart: Drawable?
    get() {
        // compoundDrawablesRelative always holds four entries in the order start, top, end,
        // bottom.
        val drawables = compoundDrawablesRelative
        return drawables[0]
    }
    set(drawable) {
        setDrawables(start = drawable)
    }

var TextView.drawableTop: Drawable?
    get() {
        val drawables = compoundDrawablesRelative
        return drawables[1]
    }
    set(drawable) {
        setDrawables(top = drawable)
    }

var TextView.drawableEnd: Drawable?
    get() {
        val drawables = compoundDrawablesRelative
        return drawables[2]
    }
    set(drawable) {
        setDrawables(end = drawable)
    }

var TextView.drawableBottom: Drawable?
    get() {
        val drawables = compoundDrawablesRelative
        return drawables[3]
    }
    set(drawable) {
        setDrawables(bottom = drawable)
    }

/**
 * Unspecified sides default to null, so each call replaces all four drawables, with intrinsic
 * bounds applied.
 */
fun TextView.setDrawables(
        start: Drawable? = null,
        top: Drawable? = null,
        end: Drawable? = null,
        bottom: Drawable? = null
) = setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)


/**
 * Compares only latitude and longitude with exact double equality and ignores time, accuracy and
 * altitude.
 */
fun Location.equalsTo(location: Location): Boolean {
    return this.latitude == location.latitude && this.longitude == location.longitude
}

/**
 * Positions this View below the given [view] when its layout params are RelativeLayout ones.
 */
fun View.below(view: View) {
    (layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.BELOW, view.id)
}

/**
 * When nothing has focus, a new unattached View stands in, and its window token is what gets
 * passed on.
 */
fun Fragment.hideKeyboard() {
    if (activity == null) return

    //Find the currently focused view, so we can grab the correct window token from it.
    val view: View = activity?.currentFocus ?: View(activity)

    val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Gives the suffix only. For example, 112 has remainder 12, which lies in 11..13, so "th"; 22
 * gives "nd"; 101 gives "st".
 */
fun Int.ordinal(): String {
    return if (this % 100 in 11..13) "th"
    else when (this % 10) {
        1 -> "st"
        2 -> "nd"
        3 -> "rd"
        else -> "th"
    }
}

fun Int.asPercent(): String {
    return "$this%"
}

fun Double.toMeters(): Double {
    return DistanceUtil.calculateMilesToMeters(this)
}

/**
 * Uses the system display density, not the app context's, and toInt truncates, so at density 3.0,
 * 300.toDp() is 100 and 100.toPx() is 300.
 */
fun Int.toDp() = (this / Resources.getSystem().displayMetrics.density).toInt()

fun Int.toPx() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Paint.alpha(value: Int) = apply {
    alpha = value
}

fun IntentFilter.add(action: String) = apply {
    addAction(action)
}

/**
 * Captures the run of word characters and hyphens after "v/", "be/", "?v=" or "&v=", or "embed/";
 * the possessive ++ takes the whole run without backtracking.
 */
fun String.getYoutubeVideoID(): String? =
        Regex("((?<=([vV])/)|(?<=be/)|(?<=([?&])v=)|(?<=embed/))([\\w-]++)")
                .find(this)?.value

/**
 * Null gives false, an Application gives true, and an Activity counts only while it is not
 * destroyed; any other context gives true.
 */
fun Context?.isAvailable() : Boolean {
    if (this == null) return false

    if (this is Application) return true
    if (this is FragmentActivity) return !isDestroyed
    if (this is Activity) return !isDestroyed

    return true
}

/**
 * The provider to read the last fix from: GPS needs fine location, so with coarse only the
 * network provider is read.
 */
fun Context.lastFixProvider(): String =
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER

/**
 * Compares the dates on the receiver's calendar: date is taken in the receiver's zone, so a weather
 * time (kept in its place's offset) against DateTime.now() gives the place's today.
 */
fun DateTime.isSameDay(date: DateTime): Boolean =
        toLocalDate() == date.withZone(zone).toLocalDate()

/**
 * Compares the hour and the calendar day (year and day of the year).
 */
fun DateTime.isSameHour(date: DateTime): Boolean =
        hourOfDay == date.hourOfDay && year == date.year && dayOfYear == date.dayOfYear

/**
 * The multiplier is 10 raised to decimals, so 3.14159.round(2) scales to 314.159, rounds to 314
 * and gives back 3.14. kotlin.math.round breaks ties toward even, so 0.125 gives 0.12.
 */
fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return round(this * multiplier) / multiplier
}

/**
 * tolerance is a fraction, so value 100 with 0.1 accepts 90..110; points is absolute, so 100
 * with 5 accepts 95..105. coerceIn returns the receiver unchanged only inside the range. Tolerance
 * wins when both are given, and both null gives true.
 */
fun Double.isAround(value: Double, tolerance: Double?, points: Double?): Boolean {

    tolerance?.let {
        return coerceIn(value * (1 - it), value * (1 + it)) == this
    }

    points?.let {
        return coerceIn(value - it, value + it) == this
    }

    return true
}

/**
 * The resolution name is matched case-insensitively, and the first configuration entry that
 * defines that tier is taken; unknown names or a missing configuration give null.
 */
internal fun CachedBasemap.getResolution(dataModel: BasemapDataModel): CacheResolution? {
    return when (resolution.lowercase()) {
        "low" -> {
            dataModel.offlineCacheConfiguration?.resolutions?.firstOrNull { it.low != null }?.low
        }
        "medium" -> {
            dataModel.offlineCacheConfiguration?.resolutions?.firstOrNull { it.medium != null }?.medium
        }
        "high" -> {
            dataModel.offlineCacheConfiguration?.resolutions?.firstOrNull { it.high != null }?.high
        }
        else -> {
            null
        }
    }
}

fun String.removeWhitespaces(): String {
    // \s removes spaces, tabs and line breaks anywhere in the string.
    return this.replace("\\s".toRegex(), "")
}

/**
 * w and h override the intrinsic size, and setBounds stretches the drawable over the whole bitmap;
 * an unknown drawable id gives null.
 */
fun getBitmapFromVectorDrawable(context: Context, drawableId: Int,
                                w: Int? = null,
                                h: Int? = null): Bitmap? {
    return ContextCompat.getDrawable(context, drawableId)?.let {
        val bitmap = Bitmap.createBitmap(
            w ?: it.intrinsicWidth,
            h ?: it.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        it.setBounds(0, 0, canvas.width, canvas.height)
        it.draw(canvas)
        bitmap
    }
}

/**
 * Adds 360 to values from -180 up to 0, so -90 becomes 270 and -180 (due south) 180.
 */
fun Float.normalizeBearing() = if (this < 0f && this >= -180f) this + 360f else this

fun Int.normalizeBearing() = if (this < 0 && this >= -180) this + 360 else this

/**
 * atLeast clamps from below, and max clamps from above despite its name, so 5.0.max(3.0) is 3.0.
 */
fun Double.atLeast(value: Double) = if (this < value) value else this

fun Double.max(value: Double) = if (this > value) value else this

/**
 * True only when every bit of flag is set, so a flag of 0 always passes.
 */
fun Int.hasFlag(flag: Int) = (this and flag) == flag

/**
 * false maps to GONE, not INVISIBLE.
 */
fun Boolean.asVisibility() = if (this) View.VISIBLE else View.GONE

/**
 * Parses [String] to [Double] without throwing
 *
 * @return [Double] value or null if String can not be parsed
 */
fun String?.toDoubleSafe(): Double? = try {
    // A null receiver also gives null.
    this?.toDouble()
} catch(e: NumberFormatException) { null }

/**
 * Internally calls [Context.getString] but catches and suppresses any exception. Returns an empty
 * string in case an exception has been suppressed
 */
fun Context.getSafeString(@StringRes resId: Int, vararg: Any? = null) = try {
    getString(resId, vararg)
} catch (e: Exception) {
    ""
}

/**
 * The negative lookahead rejects text made up only of digits or only of whitespace, so "123" gives
 * false while "12a" and "1 2" give true.
 */
fun String.hasValidCharacters(): Boolean {
    val pattern = "^(?!(?:[0-9]+|\\s+)$).*$"
    return pattern.toRegex().matches(this)
}

/**
 * Always builds a new ArrayList, even when the receiver already is one.
 */
fun <T> List<T>.toArrayList(): ArrayList<T> {
    return ArrayList<T>().also {
        it.addAll(this)
    }
}

/**
 * Only the alpha channel is scaled, so alpha 255 with factor 0.5 becomes 127.5 and rounds to 128,
 * while the RGB values stay the same.
 */
fun Int.adjustAlpha(factor: Float): Int {
    val alpha = (Color.alpha(this) * factor).roundToInt()
    val red = Color.red(this)
    val green = Color.green(this)
    val blue = Color.blue(this)
    return Color.argb(alpha, red, green, blue)
}
