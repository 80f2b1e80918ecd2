/*
 * Gathers shared Kotlin extension functions and properties used across the app. They cover view
 * visibility and click handling, date parsing and formatting with Joda and java.time, clickable
 * text spans, opening links, gear drop timing and marker lookups, EditText input helpers, and
 * small numeric and colour conversions. The functions keep no state of their own. Where they
 * chain, it stays inside this file: the url-taking span helpers build on the label-and-callback
 * overloads and send the url through Context.openLink. Several helpers install click or focus
 * listeners on the receiver, replacing any listener set before.
 */
package com.mobile.basemap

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
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.math.roundToInt

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

fun Location.toLatLng(): LatLng = LatLng(latitude, longitude)

fun View.gone() {
    this.visibility = View.GONE
}

fun View.isGone(): Boolean {
    return this.visibility == View.GONE
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.isInvisible(): Boolean {
    return this.visibility == View.INVISIBLE
}

fun DateTime.formatShortTime() = this.toString(DateTimeFormat.shortTime().withZone(zone))

/**
 * The time is formatted in the DateTime's own zone, lowercased, and cut before the first "m". For
 * example "3:45 PM" becomes "3:45 p". If the text has no "m", it is returned whole.
 */
fun DateTime.formatVeryShortTime(): String {
    return toString(DateTimeFormat.shortTime().withZone(zone)).toLowerCase().substringBefore("m")
}

/**
 * The receiver is read as epoch milliseconds, since it goes straight into the DateTime(long)
 * constructor.
 */
fun Long.toUtc(): String {
    return DateTime(this).toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS-00:00"))
}

/**
 * The pattern has no offset or fraction field, so input must be exactly seconds precision. Joda
 * throws if anything is left unparsed, and the formatter sets no zone of its own.
 */
fun String.parseUtcDateTime(): DateTime {
    return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").parseDateTime(this)
}

/**
 * ZZ expects an offset written with a colon, as in -05:00. Input without an offset fails to parse.
 */
fun String.parseIsoDateTimeWithZone() = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").parseDateTime(this)

/**
 * The string goes through Joda's DateTime(String) parse and is reformatted to two-digit month, day
 * and year.
 */
fun String.toShortDate() = DateTime(this).toString(DateTimeFormat.forPattern("MM/dd/yy"))

/**
 * Null or empty input gives null. Text already shaped like two digits/two digits/four digits is
 * returned unchanged. Anything else is parsed by DateTime(String), and no exception is caught, so
 * unparsable text throws out of this call.
 */
fun String?.toDoBDate(): String? {
    if (isNullOrEmpty()) return null
    if (Regex("(\\d{2}/\\d{2}/\\d{4})").matches(this!!)) {
        return this
    }

    return DateTime(this).toString(DateTimeFormat.forPattern("MM/dd/yyyy"))
}

/**
 * Reorders MM/dd/yyyy text into yyyy-MM-dd. Any parse failure, such as single-digit months,
 * returns an empty string instead of throwing.
 */
fun String.toDbDate(): String {
    if (isEmpty()) return ""
    return try {
        val formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy")
        val localDate = LocalDate.parse(this, formatter)
        val earnedAtFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        localDate.format(earnedAtFormat)
    } catch (e: Exception) {
        ""
    }
}

fun Date.toDoBDate(): String {
    return DateTime(this).toString(DateTimeFormat.forPattern("MM/dd/yyyy"))
}

/**
 * The pattern is any Joda pattern string, formatted in the default zone.
 */
fun Date.formatTo(pattern: String): String {
    return DateTime(this).toString(DateTimeFormat.forPattern(pattern))
}

fun DateTime.formatLongDate() = this.toString(DateTimeFormat.forPattern("MMMM dd, yyyy"))

fun DateTime.formatIsoDateTimeWithZone() = DateTime(this).toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ"))

/**
 * The url goes to openLink. secondaryAction runs right after openLink returns, whether or not an
 * activity was started.
 */
fun TextView.spanClickableHint(label: String, url: String, secondaryAction: () -> Unit = {}) {
    spanClickableHint(label) {
        this.context.openLink(url).apply{
            secondaryAction()
        }
    }
}

/**
 * The matched label runs only secondaryAction; no link is opened.
 */
fun TextView.linkify(label: String, secondaryAction: () -> Unit = {}) {
    spanClickableText(label){
        secondaryAction()
    }
}

fun TextView.spanClickableText(label: String, url: String, secondaryAction: () -> Unit = {}) {
    spanClickableText(label) {
        this.context.openLink(url).apply {
            secondaryAction()
        }
    }
}

/**
 * Text that is blank or lacks the label is left untouched. Overriding updateDrawState without
 * calling super drops the span's usual link colour and underline, so the label keeps the
 * TextView's own styling.
 */
fun TextView.spanClickableHint(label: String, onClick: () -> Unit) {
    if (this.text.isNotBlank() && this.text.contains(label)) {
        val spannable = Spannable.Factory.getInstance().newSpannable(this.text)
        // Every occurrence is spanned. The label is matched literally, and each span covers
        // label.length characters from the match start.
        Regex.escape(label).toRegex().findAll(this.text).forEach {
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick()

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, it.range.first, it.range.first + label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        this.text = spannable
        // ClickableSpan taps only reach onClick when a LinkMovementMethod is set.
        this.movementMethod = LinkMovementMethod.getInstance()
    }
}

/**
 * Like spanClickableHint, every occurrence is made clickable. Each one is also tinted basemapGreen
 * and keeps ClickableSpan's default underline.
 */
fun TextView.spanClickableText(label: String, onClick: () -> Unit) {
    if (this.text.isNotBlank() && this.text.contains(label)) {
        val spannable = Spannable.Factory.getInstance().newSpannable(this.text)
        Regex.escape(label).toRegex().findAll(this.text).forEach {
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick()
            }, it.range.first, it.range.first + label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.basemapGreen)),
                it.range.first, it.range.first + label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        this.text = spannable
        this.movementMethod = LinkMovementMethod.getInstance()
    }
}

/**
 * Unlike spanClickableText, this path spans only the first occurrence of the label.
 */
fun TextView.makeClickable(label: String, url: String) {
    lookClickable(label) {
        this.context.openLink(url)
    }
}

/**
 * text.indexOf(label) finds only the first match, so later repeats of the label stay plain.
 */
fun TextView.lookClickable(label: String, onClick: () -> Unit) {
    if (this.text.isNotBlank() && this.text.contains(label)) {
        val spannable = Spannable.Factory.getInstance().newSpannable(this.text)

        spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) = onClick()
                },
                text.indexOf(label),
                text.indexOf(label) + label.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.basemapGreen)),
                text.indexOf(label),
                text.indexOf(label) + label.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        this.text = spannable
        this.movementMethod = LinkMovementMethod.getInstance()
    }
}

/**
 * A null link does nothing. So does a link no installed activity can handle, because
 * resolveActivity is checked before startActivity.
 */
fun Context.openLink(link: String?, forceBrowser:Boolean = false) {
    if (link != null) {
        var parsedUri = Uri.parse(link)
        if (!link.startsWith("http://") && !link.startsWith("https://")) parsedUri = Uri.parse("http://$link")
        val browserIntent = Intent(Intent.ACTION_VIEW, parsedUri)

        if (forceBrowser) {
            // Picks the first default-category handler whose package name is not
            // com.mobile.basemap and pins the intent to it. If no such handler exists, nothing
            // starts.
            val list = packageManager.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            val resInfo = list.firstOrNull { it.activityInfo.packageName != "com.mobile.basemap" }
            resInfo?.let {
                browserIntent.setPackage(resInfo.activityInfo.packageName)
                if (browserIntent.resolveActivity(packageManager) != null) {
                    startActivity(browserIntent)
                }
            }
        } else {
            if (browserIntent.resolveActivity(packageManager) != null) {
                startActivity(browserIntent)
            }
        }
    }
}


/**
 * Lets a subscription be written as subscribe(...).addTo(disposables), so it is disposed together
 * with the composite.
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}

/**
 * True while now lies strictly between startDate and closeDate. endDate is used when closeDate is
 * null.
 */
fun GearDropModel.isCurrent() =
    if(closeDate == null){
        DateTime(startDate.time).isBeforeNow && DateTime(endDate.time).isAfterNow
    }else{
        DateTime(startDate.time).isBeforeNow && DateTime(closeDate.time).isAfterNow
    }

fun GearDropModel.isInWinnerPeriod() =
    if(closeDate == null){
        DateTime(endDate.time).isBeforeNow && DateTime(endDate.time).isAfterNow
    }else{
        // With a close date, true from endDate until closeDate, both ends exclusive.
        DateTime(endDate.time).isBeforeNow && DateTime(closeDate.time).isAfterNow
    }

/**
 * The receiver is a number of seconds. 90061 splits into 1 day, 1 hour and 1 minute, giving "01
 * Days, 01 Hours, 01 Min". The leftover second is dropped, and %02d pads but never truncates, so
 * 120 days shows "120".
 */
fun Long.formatGearDropTimeRemaining(): String {
    val days = TimeUnit.SECONDS.toDays(this)
    var secondsLeft = this - TimeUnit.DAYS.toSeconds(days)

    val hours = TimeUnit.SECONDS.toHours(secondsLeft)
    secondsLeft -= TimeUnit.HOURS.toSeconds(hours)

    val minutes = TimeUnit.SECONDS.toMinutes(secondsLeft)
    secondsLeft -= TimeUnit.MINUTES.toSeconds(minutes)

    return "${days.format(2)} Days, ${hours.format(2)} Hours, ${minutes.format(2)} Min"
}

/**
 * Same split as formatGearDropTimeRemaining, joined with colons, e.g. 90061 gives "01:01:01".
 */
fun Long.formatFreeWeekTimeRemaining(): String {
    val days = TimeUnit.SECONDS.toDays(this)
    var secondsLeft = this - TimeUnit.DAYS.toSeconds(days)

    val hours = TimeUnit.SECONDS.toHours(secondsLeft)
    secondsLeft -= TimeUnit.HOURS.toSeconds(hours)

    val minutes = TimeUnit.SECONDS.toMinutes(secondsLeft)
    secondsLeft -= TimeUnit.MINUTES.toSeconds(minutes)

    return "${days.format(2)}:${hours.format(2)}:${minutes.format(2)}"
}

/**
 * Shows whole days when there is at least one, otherwise whole hours. 90000 gives "1 DAYS" and
 * 7200 gives "2 HOURS"; anything under an hour gives "0 HOURS".
 */
fun Long.formatDaysOrHours() : String {
    val days = TimeUnit.SECONDS.toDays(this)
    var secondsLeft = this - TimeUnit.DAYS.toSeconds(days)
    val hours = TimeUnit.SECONDS.toHours(secondsLeft)
    secondsLeft -= TimeUnit.HOURS.toSeconds(hours)
    return if(days == 0L){
        "$hours HOURS"
    }else {
        "$days DAYS"
    }
}

/**
 * Convert Long to String with %d format
 * 1L.format(2) => 01
 * @param digits, digits to complete with 0
 * */
fun Long.format(digits: Int) : String {
    return java.lang.String.format("%0"+digits+"d", this)
}

/**
 * Counts contest markers that no gear drop marker has claimed yet.
 */
fun GearDropModel.availableMarkers() = contestMarkers.filter { it.gearDropMarker == null }.size

/**
 * Despite the name, returns the first matching wrapper's gearDropMarker, or null when none
 * matches.
 */
fun List<GearDropMarkerWrapper>.containsMarkerWithId(contestMarkerId: Int) =
        firstOrNull { it.gearDropMarker?.gearDropContestMarkerId == contestMarkerId }?.gearDropMarker

/**
 * Null when the contest marker list is null or no id matches.
 */
fun GearDropMarkerModel.getContestMarkerById(id: Int): GearDropContestMarkerModel? =
        gearDrop.contestMarkers?.firstOrNull { it.id == id }

fun GearDropModel.getContestMarkerById(id: Int) = contestMarkers.firstOrNull { it.id == id }

/**
 * Replaces any existing click listener. It passes 2000 as SafeClickListener's first argument.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener(
        2000,
        onSafeClick = {
            onSafeClick(it)
        }
    )
    setOnClickListener(safeClickListener)
}

/**
 * Same as setSafeOnClickListener but passes 1000 instead of 2000.
 */
fun View.setSafeOnClickListenerWithLessTime(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener(
        1000,
        onSafeClick = {
            onSafeClick(it)
        }
    )
    setOnClickListener(safeClickListener)
}

/**
 * Sets GONE and disables before calling hide(), so the button cannot be tapped while hidden.
 */
fun FloatingActionButton.disable() {
    this.gone()
    this.isEnabled = false
    this.hide()
}

/**
 * Sets visibility directly rather than calling show().
 */
fun FloatingActionButton.enable() {
    this.visibility = View.VISIBLE
    this.isEnabled = true
}

/**
 * Replaces any focus listener. On blur, the field is reduced to its digits and the unit suffix is
 * appended again. "12 lbs" becomes "12" and then "12 lbs", so repeated focus changes do not stack
 * suffixes.
 */
fun EditText.addLostFocusListener(suffix: String) {
    onFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (!hasFocus) {
                // Every non-digit is dropped, including minus signs and decimal points, so "-1.5"
                // becomes "15".
                val cleaned = text
                    .filter { it.isDigit() }
                    .toString()
                setText(cleaned.trim())

                // Singular unit when the value is exactly 1
                val localSuffix = if (text.isNotBlank()) {
                    if (Integer.valueOf(text.toString()) == 1) {
                        // Only a value of exactly 1 switches to the singular form, which always
                        // has a leading space. A suffix matching none of these units is kept as
                        // given.
                        when {
                            suffix.contains("inches") -> " inch"
                            suffix.contains("lbs") -> " lb"
                            suffix.contains("days") -> " day"
                            suffix.contains("pts") -> " pt"
                            suffix.contains("feet") -> " foot"
                            else -> suffix
                        }
                    } else {
                        suffix
                    }
                } else {
                    ""
                }
                // If no digits remained, the field ends up empty with no suffix.
                setText("${text.trim()}${localSuffix}")
            }
        }
    }
}

/**
 * Replaces both the focus and click listeners. Gaining focus or clicking opens the eighths picker.
 * A choice of 1 uses the singular string; any other count uses the plural.
 */
fun EditText.addEighthsPicker() {
    onFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                HarvestLogEighthsPickerDialog(context, { eighths ->
                    when (eighths) {
                        1 -> {
                            setText(context.getString(R.string.harvest_log_eighth, eighths))
                        }
                        else -> {
                            setText(context.getString(R.string.harvest_log_eighths, eighths))
                        }
                    }
                }).show()
            }
        }
    }

    // The click path reopens the picker when the field already has focus and so gets no new focus
    // event.
    setOnClickListener {
        HarvestLogEighthsPickerDialog(context, { eighths ->
            when (eighths) {
                1 -> {
                    setText(context.getString(R.string.harvest_log_eighth, eighths))
                }
                else -> {
                    setText(context.getString(R.string.harvest_log_eighths, eighths))
                }
            }
        }).show()
    }
}

/**
 * Returns the first run of digits anywhere in the text, ignoring signs. "abc 12 and 34" gives 12,
 * "-5" gives 5, and text without digits gives null.
 */
fun EditText.getNumber() : Int? {
    if(text == null){
        return null
    }

    val p = Pattern.compile("(\\d+)")
    val m = p.matcher(text)
    if (m.find()) {
        return m.group().toInt()
    }

    return null
}

/**
 * compoundDrawablesRelative is ordered start, top, end, bottom. Each setter passes only its own
 * slot to setDrawables, so setting one clears the other three.
 */
var TextView.drawableStart: Drawable?
    get() = compoundDrawablesRelative[0]
    set(value) = setDrawables(start = value)

var TextView.drawableTop: Drawable?
    get() = compoundDrawablesRelative[1]
    set(value) = setDrawables(top = value)

var TextView.drawableEnd: Drawable?
    get() = compoundDrawablesRelative[2]
    set(value) = setDrawables(end = value)

var TextView.drawableBottom: Drawable?
    get() = compoundDrawablesRelative[3]
    set(value) = setDrawables(bottom = value)

/**
 * Any drawable not passed defaults to null and is removed. Bounds come from each drawable's
 * intrinsic size.
 */
fun TextView.setDrawables(
    start: Drawable? = null,
    top: Drawable? = null,
    end: Drawable? = null,
    bottom: Drawable? = null
) = setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)

/**
 * Exact double equality on latitude and longitude only. Altitude, time and accuracy are ignored.
 */
fun Location.equalsTo(location: Location) : Boolean{
    return latitude == location.latitude && longitude == location.longitude
}

/**
 * Does nothing unless the layout params are RelativeLayout.LayoutParams.
 */
fun View.below(view: View) {
    (layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.BELOW, view.id)
}

fun Fragment.hideKeyboard() {
    if (activity == null) return

    val input = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // With nothing focused, a fresh View supplies the window token.
    val view = activity?.currentFocus ?: View(activity)
    input?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * The 11–13 check comes first, so 11, 112 and 213 get "th" while 21, 102 and 303 get "st", "nd"
 * and "rd".
 */
fun Int.ordinal(): String {
    return if (this % 100 in 11..13) {
        "th"
    } else when (this % 10) {
        1 -> "st"
        2 -> "nd"
        3 -> "rd"
        else -> "th"
    }
}

fun Int.asPercent() : String{
    return "$this%"
}

fun Double.toMeters() = DistanceUtil.calculateMilesToMeters(this)

/**
 * Both conversions use the system display density and truncate. At density 2.75, 10.toPx() is
 * 27.5, which becomes 27.
 */
fun Int.toDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Both return the receiver, so calls can be chained.
 */
fun Paint.alpha(value: Int) = apply { alpha = value }

fun IntentFilter.add(action: String) = apply { addAction(action) }

/**
 * Takes the first run of word characters or hyphens after "v/", "V/", "be/", "?v=", "&v=" or
 * "embed/". For example "youtu.be/abc-12?t=3" gives "abc-12". Null when none is found.
 */
fun String.getYoutubeVideoID(): String? {
    val pattern = "((?<=([vV])/)|(?<=be/)|(?<=([?&])v=)|(?<=embed/))([\\w-]++)".toRegex()
    return pattern.find(this)?.value
}

/**
 * Null gives false and an Application always gives true. Activities count as available until
 * destroyed, and any other context counts as available.
 */
fun Context?.isAvailable(): Boolean {
    return if (this == null) {
        false
    } else if (this is Application) {
        true
    } else if (this is FragmentActivity) {
        return !this.isDestroyed
    } else if (this is Activity) {
        return !this.isDestroyed
    } else{
        return true
    }
}

/**
 * Year and day of year are read in each DateTime's own zone, so equal instants in different zones
 * can compare unequal.
 */
fun DateTime.isSameDay(date: DateTime): Boolean{
    return this.year == date.year && this.dayOfYear == date.dayOfYear
}

fun DateTime.isSameHour(date: DateTime): Boolean{
    return this.hourOfDay == date.hourOfDay && this.year == date.year && this.dayOfYear == date.dayOfYear
}

/**
 * Math.rint rounds halves to even. 0.125.round(2) scales to 12.5 and gives 0.12, not 0.13. A zero
 * or negative decimals leaves the multiplier at 1.
 */
fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return Math.rint(this * multiplier) / multiplier
}

/**
 * Matching ignores case. For the named tier, it takes the first resolutions entry where that tier
 * is set. Unknown tiers or a missing configuration give null.
 */
fun CachedBasemap.getResolution(dataModel: BasemapDataModel): CacheResolution? {
    return when (this.resolution.toLowerCase(Locale.ROOT)) {
        "low" -> dataModel.offlineCacheConfiguration?.resolutions?.firstOrNull { it.low != null }?.low
        "medium" -> dataModel.offlineCacheConfiguration?.resolutions?.firstOrNull { it.medium != null }?.medium
        "high" -> dataModel.offlineCacheConfiguration?.resolutions?.firstOrNull { it.high != null }?.high
        else -> null
    }
}

fun String.removeWhitespaces(): String = this.replace("\\s".toRegex(), "")

/**
 * Null when the resource has no drawable. A missing w or h falls back to the drawable's own size
 * for that side only, and the drawable is stretched to fill the bitmap.
 */
fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, w: Int? = null, h: Int? = null): Bitmap? {
    val drawable = ContextCompat.getDrawable(context, drawableId)
    if (drawable == null) {
        return null
    }
    val bitmap = Bitmap.createBitmap(w ?: drawable.intrinsicWidth, h ?: drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

/**
 * tolerance is a fraction and takes precedence over points: value 100 with tolerance 0.1 accepts
 * 90 to 110 inclusive. points is an absolute margin. With both null, the result is always true.
 */
fun Double.isAround(value: Double, tolerance: Double?, points: Double?): Boolean {
    return when {
        tolerance != null -> {
            this.coerceIn(value * (1 - tolerance), value * (1 + tolerance)) == this
        }
        points != null -> {
            this.coerceIn(value - points, value + points) == this
        }
        else -> {
            true
        }
    }
}

/**
 * Only the alpha channel is scaled, and roundToInt rounds halves up. Alpha 255 with factor 0.5
 * gives 127.5, which becomes 128.
 */
fun Int.adjustAlpha(factor: Float): Int {
    val alpha = (Color.alpha(this) * factor).roundToInt()
    val red = Color.red(this)
    val green = Color.green(this)
    val blue = Color.blue(this)
    return Color.argb(alpha, red, green, blue)
}


/**
 * Always builds a new ArrayList holding the same elements.
 */
fun <T> List<T>.toArrayList(): ArrayList<T> {
    val list = arrayListOf<T>()
    list.addAll(this)
    return list
}

/**
 * False only when the whole string is digits or whole whitespace. "123" and "   " fail, while
 * "12a" and "1 2" pass.
 */
fun String.hasValidCharacters(): Boolean {
    val regex =  Regex("^(?!(?:[0-9]+|\\s+)\$).*\$")
    return regex.matches(this)
}

fun Boolean.asVisibility(): Int {
    return if (this) View.VISIBLE else View.GONE
}

/**
 * Returns value when the receiver is below it, so the result never goes below value.
 */
fun Double.atLeast(value: Double): Double {
    return if (this < value) {
        value
    } else {
        this
    }
}

/**
 * True only when every bit of flag is set: 0b110 has 0b010 but not 0b011. The infix and binds
 * tighter than ==.
 */
fun Int.hasFlag(flag: Int): Boolean {
    return this and flag == flag
}

/**
 * Despite the name, caps the receiver at value. 5.0.max(3.0) gives 3.0.
 */
fun Double.max(value: Double): Double {
    return if (this > value) {
        value
    } else {
        this
    }
}

/**
 * Only bearings strictly between -180 and 0 are shifted, so -90 becomes 270. -180, lower values
 * and non-negative values are returned unchanged.
 */
fun Float.normalizeBearing(): Float {
    return if (this < 0 && this > -180) {
        this + 360f
    } else {
        this
    }
}

/**
 * Integer counterpart with the same range: -1 becomes 359 and -180 stays -180.
 */
fun Int.normalizeBearing(): Int {
    return if (this < 0 && this > -180) {
        this + 360
    } else {
        this
    }
}
