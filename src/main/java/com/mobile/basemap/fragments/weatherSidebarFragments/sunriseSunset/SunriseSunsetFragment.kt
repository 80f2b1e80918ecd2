/*
 * Shows sunrise and sunset times, the length of daylight or evening, and a month calendar of daily
 * times for one location, using a month of celestial data that is either cached or fetched.
 * newInstance puts the location and the starting switch position into the arguments, and onCreate
 * reads them back. onCreateView inflates the view, wires the listeners and decides whether to
 * fetch or draw from the cache. updateUI fills today's header fields, then hands off to
 * updateSunrise or updateSunset according to the switch; each of those restyles the header and
 * rebuilds the calendar through updateAdapter. The switch's checked state is the shared mode flag
 * (checked means sunset), and both the header and the calendar cells read it directly.
 */
package com.mobile.basemap.fragments.weatherSidebarFragments.sunriseSunset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.common.WeatherCacheManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.weather.Celestial
import com.mobile.basemap.datamodel.weather.CelestialData
import com.mobile.basemap.formatShortTime
import com.mobile.basemap.formatVeryShortTime
import com.mobile.basemap.fragments.weatherSidebarFragments.CelestialCalendarAdapter
import com.mobile.basemap.fragments.weatherSidebarFragments.CelestialDatePickerDialog
import com.mobile.basemap.fragments.weatherSidebarFragments.ItemDecorator
import com.mobile.basemap.toUtc
import com.mobile.basemap.utils.MoonPhaseIconsUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.joda.time.DateTime
import org.joda.time.Hours
import org.joda.time.Minutes

class SunriseSunsetFragment : Fragment() {

    /**
     * Assigned only in onCreateView. Every view lookup goes through it, but only updateUI checks
     * that it is initialized first.
     */
    private lateinit var root: View
    /**
     * Holds the fetch subscription, including its delayed repeat, so onDetach can cancel both.
     */
    private val disposables = CompositeDisposable()

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    @Inject
    internal lateinit var weatherCacheManager: WeatherCacheManager


    /**
     * Read from the arguments in onCreate. When it is null, retrieveSunriseSunsetData requests
     * nothing.
     */
    private var mLatLng: LatLng? = null

    /**
     * Keeps updateAdapter from adding the spacing decoration more than once. RecyclerView keeps
     * every decoration added, so repeated adds would stack the spacing.
     */
    private var decoratorAdded = false

    /**
     * Starting mode from the arguments. After onCreateView, the drawing code reads the switch, not
     * this field.
     */
    private var isSunset = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as BaseMap).netComponent?.inject(this)
        arguments?.let {
            // This key literal must match the one written in newInstance.
            isSunset = it.getBoolean("sunset_toggle_arg")
            mLatLng = it.getParcelable(EXTRA_LOCATION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_sunrise_sunset, container, false)
        decoratorAdded = false
        addClickListeners()

        // Only the true case is applied; otherwise the switch keeps the state it was inflated
        // with.
        if (isSunset) {
            root.findViewById<SwitchCompat>(R.id.switchSunriseSunset).isChecked = isSunset
        }

        // A network fetch happens only when the app is not in offline mode, airplane mode is off,
        // a network is available and nothing is cached. Every other path draws from the cache, and
        // updateUI does nothing when the cache is empty, so the view stays as inflated.
        context?.let {
            if (!(basemapDataModel.isOffline || MainActivity.isAirplaneModeOn(it))) {
                if (NetworkUtil.getInstance().isNetworkAvailable(activity?.applicationContext)) {
                    if (weatherCacheManager.getSavedCelestial() != null) {
                        updateUI()
                    } else {
                        retrieveSunriseSunsetData()
                    }
                } else {
                    updateUI()
                }
            } else {
                updateUI()
            }
        }
        return root
    }

    private fun addClickListeners() {
        // A click toggles the switch before this listener runs, so isChecked is already the new
        // state. Checked redraws as sunset and unchecked as sunrise, both from the cached
        // celestial.
        root.findViewById<SwitchCompat>(R.id.switchSunriseSunset).setOnClickListener {
            if (root.findViewById<SwitchCompat>(R.id.switchSunriseSunset).isChecked) {
                updateSunset()
            } else {
                updateSunrise()
            }
        }
        root.findViewById<AppCompatImageView>(R.id.ivDateSelector).setOnClickListener {
            // The dialog calls back onDateSelected with the chosen month and year.
            CelestialDatePickerDialog(it.context, ::onDateSelected).show()
        }
    }

    /**
     * Public, with the cache as the default, so the fetch callbacks can pass fresh data. A null
     * celestial or an uninflated view makes it a no-op.
     */
    fun updateUI(celestial: Celestial? = weatherCacheManager.getSavedCelestial()) {
        celestial?.let {
            if (this::root.isInitialized) {
                root.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // Entries are taken as one per day starting at day 1, so on the 15th index 14 is
                // today; the same index is used whatever month the list holds. A 28-entry list on
                // the 31st fails the size check, and nothing below runs, although the progress bar
                // is already hidden.
                val todayIndex = DateTime.now().dayOfMonth - 1
                if (it.celestialData.isNotEmpty() && todayIndex < it.celestialData.size) {
                    val todayCelestial: CelestialData = it.celestialData[todayIndex]
                    root.findViewById<AppCompatTextView>(R.id.tvSunriseTime).text =
                        todayCelestial.sunRise?.dateTime?.formatShortTime()
                    root.findViewById<AppCompatTextView>(R.id.tvSunsetTime).text =
                        todayCelestial.sunSet?.dateTime?.formatShortTime()

                    if (todayCelestial.timestamp != null) {
                        root.findViewById<AppCompatTextView>(R.id.tvMonthYear).text =
                            "${todayCelestial.timestamp!!.dateTime.monthOfYear().asText} | " +
                                    "${todayCelestial.timestamp!!.dateTime.year().asText}"
                    }

                    // Unchecked means sunrise mode. The same celestial is passed on, so freshly
                    // fetched data, not the cache, drives the header and the calendar.
                    if (!root.findViewById<SwitchCompat>(R.id.switchSunriseSunset).isChecked) {
                        updateSunrise(celestial)
                    } else {
                        updateSunset(celestial)
                    }
                }
            }
        }

    }

    /**
     * Switches the header labels, colours and arc to sunrise, then shows the daylight length and
     * rebuilds the calendar. With no entry for today it returns after the restyling, leaving the
     * times and calendar as they were.
     */
    private fun updateSunrise(celestial: Celestial? = weatherCacheManager.getSavedCelestial()) {
        celestial ?: return
        root.findViewById<AppCompatTextView>(R.id.tvDaylightHours).text =
            getString(R.string.daylightHours)
        root.findViewById<AppCompatTextView>(R.id.tvSunriseTitle).text =
            getString(R.string.sunrise)

        context?.let {
            root.findViewById<AppCompatTextView>(R.id.tvRise).setTextColor(
                ContextCompat.getColor(
                    it,
                    R.color.White
                )
            )
            root.findViewById<AppCompatTextView>(R.id.tvSet).setTextColor(
                ContextCompat.getColor(
                    it,
                    R.color.Gray
                )
            )

            root.findViewById<AppCompatImageView>(R.id.ivSunriseSunsetArc).setImageDrawable(
                ContextCompat.getDrawable(
                    it,
                    R.drawable.sunrise_half_circle
                )
            )
        }

        root.findViewById<AppCompatImageView>(R.id.ivMoonIcon).visibility = View.GONE
        root.findViewById<AppCompatImageView>(R.id.ivSunriseIcon).visibility = View.VISIBLE

        val todayIndex = DateTime.now().dayOfMonth - 1
        if (celestial.celestialData.size <= todayIndex) {
            return
        }
        val todayCelestial: CelestialData = celestial.celestialData[todayIndex]

        // Example: rise at 06:10 and set at 19:30 give 13 whole hours (hoursBetween truncates) and
        // 800 total minutes; 800 % 60 = 20, so the display reads 13 h 20 min.
        if (todayCelestial.sunRise != null && todayCelestial.sunSet != null) {
            val hoursBetweenSun =
                Hours.hoursBetween(todayCelestial.sunRise!!.dateTime, todayCelestial.sunSet!!.dateTime)
                    .hours
            val minutesBetweenSun =
                Minutes.minutesBetween(todayCelestial.sunRise!!.dateTime, todayCelestial.sunSet!!.dateTime)
                    .minutes % 60

            root.findViewById<AppCompatTextView>(R.id.tvHoursValue).text = hoursBetweenSun.toString()
            root.findViewById<AppCompatTextView>(R.id.tvMinuteValue).text = minutesBetweenSun.toString()
        }
        updateAdapter(celestial.celestialData)

    }

    /**
     * Mirrors updateSunrise: the labels, colours and arc flip to sunset, the moon icon replaces
     * the sun icon, and the figure shown is the evening length.
     */
    private fun updateSunset(celestial: Celestial? = weatherCacheManager.getSavedCelestial()) {
        celestial ?: return
        root.findViewById<AppCompatTextView>(R.id.tvDaylightHours).text =
            getString(R.string.eveningHours)
        root.findViewById<AppCompatTextView>(R.id.tvSunriseTitle).text =
            getString(R.string.sunset)

        context?.let {
            root.findViewById<AppCompatTextView>(R.id.tvRise).setTextColor(
                ContextCompat.getColor(
                    it,
                    R.color.Gray
                )
            )
            root.findViewById<AppCompatTextView>(R.id.tvSet).setTextColor(
                ContextCompat.getColor(
                    it,
                    R.color.White
                )
            )

            root.findViewById<AppCompatImageView>(R.id.ivSunriseSunsetArc).setImageDrawable(
                ContextCompat.getDrawable(
                    it,
                    R.drawable.sunset_half_circle
                )
            )
        }

        root.findViewById<AppCompatImageView>(R.id.ivSunriseIcon).visibility = View.GONE
        root.findViewById<AppCompatImageView>(R.id.ivMoonIcon).visibility = View.VISIBLE

        val todayIndex = DateTime.now().dayOfMonth - 1
        if (celestial.celestialData.size <= todayIndex) {
            return
        }
        val todayCelestial: CelestialData = celestial.celestialData[todayIndex]

        // Illumination defaults to 0 when absent. Glide's ALL disk strategy caches both the source
        // image and the decoded result.
        context?.let {
            Glide.with(it).load(
                MoonPhaseIconsUtil.populateMoonPhaseIcons(
                    todayCelestial.moonPhaseName,
                    todayCelestial.moonPhaseIllumination ?: 0
                )
            ).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(root.findViewById<AppCompatImageView>(R.id.ivMoonIcon))
        }

        // Example: with 13 h 20 min of daylight, the leftover 20 minutes borrow an hour, so 23 -
        // 13 = 10 and (60 - 20) % 60 = 40, giving 10 h 40 min. With exactly 12 h 0 min it takes 24
        // - 12 = 12 and (60 - 0) % 60 = 0.
        if (todayCelestial.sunRise != null && todayCelestial.sunSet != null) {
            val hoursBetweenSun =
                Hours.hoursBetween(todayCelestial.sunRise!!.dateTime, todayCelestial.sunSet!!.dateTime)
                    .hours
            val minutesBetweenSun =
                Minutes.minutesBetween(todayCelestial.sunRise!!.dateTime, todayCelestial.sunSet!!.dateTime)
                    .minutes % 60

            // Evening length is the rest of the 24-hour day after daylight
            root.findViewById<AppCompatTextView>(R.id.tvHoursValue).text =
                (if (minutesBetweenSun > 0) 23 - hoursBetweenSun else 24 - hoursBetweenSun).toString()
            root.findViewById<AppCompatTextView>(R.id.tvMinuteValue).text =
                ((60 - minutesBetweenSun) % 60).toString()
        }
        updateAdapter(celestial.celestialData)
    }

    /**
     * Each call builds a new adapter and a new seven-column layout manager, so every calendar cell
     * rebinds with the current switch state.
     */
    private fun updateAdapter(celestialData: MutableList<CelestialData>) {
        val celestialCalendarAdapter = createCalendarAdapter(celestialData)

        root.findViewById<RecyclerView>(R.id.rvCalendarView).layoutManager =
            GridLayoutManager(context, 7, GridLayoutManager.VERTICAL, false)

        if (!decoratorAdded) {
            root.findViewById<RecyclerView>(R.id.rvCalendarView)
                .addItemDecoration(ItemDecorator(root.context, GridLayoutManager.VERTICAL))
            decoratorAdded = true
        }
        root.findViewById<RecyclerView>(R.id.rvCalendarView).adapter =
            celestialCalendarAdapter
    }

    /**
     * Requests a whole month. The start is the first of the month at midnight, passed through
     * toUtc, and the count is the month's length; for example, any date in February 2024 gives 29.
     */
    private fun retrieveSunriseSunsetData(date: DateTime = DateTime.now()) {

        mLatLng?.let { latLng ->
            val dateStart = date.withDayOfMonth(1).withTimeAtStartOfDay()
            // Moves to the last day of the month, whose day field's maximum is the month's length,
            // and that length is sent as the day count.
            val dateLast = date.dayOfMonth().withMaximumValue()
            val utcStartDateTime = dateStart.millis.toUtc()

            disposables.clear()
            disposables.add(
                basemapDataModel.getCelestialForLocation(
                    latLng.latitude, latLng.longitude, dateLast.dayOfMonth().maximumValue,
                    utcStartDateTime
                )
                    .subscribeOn(Schedulers.io())
                    // Fetch once more after five minutes
                    .repeatWhen { Observable.timer(5, TimeUnit.MINUTES) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Results go straight to updateUI and are not stored here. The switch
                        // handlers default to savedCelestial, so they redraw from the cache rather
                        // than from this result.
                        it?.let {
                            updateUI(it)
                        }
                    }, {
                        // On error the screen falls back to the cached data; with no cache it is
                        // left unchanged.
                        weatherCacheManager.getSavedCelestial()?.let {
                            updateUI(it)
                        }
                    })
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        // clear disposes the fetch and any pending five-minute repeat, but keeps the container
        // usable if the fragment is attached again.
        disposables.clear()
    }

    fun onDateSelected(month: Int, year: Int) {
        // The month is Joda's 1-based month of year. Only the year and month matter, because
        // retrieveSunriseSunsetData moves to the first of the month.
        val dateTime = DateTime.now().withYear(year).withMonthOfYear(month)
        retrieveSunriseSunsetData(dateTime)
    }

    private fun createCalendarAdapter(celestialData: MutableList<CelestialData>): CelestialCalendarAdapter {
        return object : CelestialCalendarAdapter(celestialData, R.layout.sunrise_sunset_item_view) {
            /**
             * Called for each calendar cell. It reads the switch on root at bind time, so the
             * sunrise or sunset mode comes from the live view state rather than a stored flag.
             */
            override fun bindCelestial(holder: RecyclerView.ViewHolder, position: Int) {

                val viewItem = holder.itemView
                // The arrow's visibility and the white day-number colour are set on every bind,
                // before the mode-specific time, arrow and any highlight are applied.
                viewItem.findViewById<AppCompatImageView>(R.id.ivArrowIndicator).visibility =
                    View.VISIBLE
                viewItem.findViewById<AppCompatTextView>(R.id.tvDayNumber)
                    .setTextColor(
                        ContextCompat.getColor(
                            viewItem.context,
                            R.color.White
                        )
                    )
                viewItem.findViewById<AppCompatTextView>(R.id.tvDayNumber).text =
                    celestial[position].timestamp?.dateTime?.dayOfMonth()?.get()?.toString()

                if (!root.findViewById<SwitchCompat>(R.id.switchSunriseSunset).isChecked) {
                    viewItem.findViewById<AppCompatTextView>(R.id.tvTimeValue).text =
                        celestial[position].sunRise?.dateTime?.formatVeryShortTime()
                    viewItem.findViewById<AppCompatImageView>(R.id.ivArrowIndicator)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                viewItem.context,
                                R.drawable.ic_arrow_narrow_up_yellow_svg
                            )
                        )
                } else {
                    viewItem.findViewById<AppCompatTextView>(R.id.tvTimeValue).text =
                        celestial[position].sunSet?.dateTime?.formatVeryShortTime()
                    viewItem.findViewById<AppCompatImageView>(R.id.ivArrowIndicator)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                viewItem.context,
                                R.drawable.ic_arrow_narrow_down_teal_svg
                            )
                        )
                }

                // Today is highlighted only when the list's last entry falls in the current month
                // and year, so browsing another month highlights no cell. Within the current
                // month, the cell whose day number equals today's gets the green border and green
                // text.
                if (celestial.last().timestamp?.dateTime?.year()
                        ?.get() == DateTime.now().year().get() &&
                    celestial.last().timestamp?.dateTime?.monthOfYear()
                        ?.get() == DateTime.now().monthOfYear
                ) {
                    if (celestial[position].timestamp?.dateTime?.dayOfMonth()
                            ?.get() == DateTime.now().dayOfMonth().get()
                    ) {
                        viewItem.setBackgroundResource(R.drawable.background_green_border)
                        viewItem.findViewById<AppCompatTextView>(R.id.tvDayNumber)
                            .setTextColor(
                                ContextCompat.getColor(
                                    viewItem.context,
                                    R.color.basemapGreen2
                                )
                            )
                    }
                }
            }
        }
    }


    companion object {
        const val EXTRA_LOCATION = "extra_location"
        const val TAG = "SunriseSunsetFragment"

        @JvmStatic
        fun newInstance(latLng: LatLng?, isSunsetFlag: Boolean = false): SunriseSunsetFragment {
            val sunRiseSetFragment = SunriseSunsetFragment()
            sunRiseSetFragment.arguments = Bundle().apply {
                putParcelable(EXTRA_LOCATION, latLng)
                putBoolean("sunset_toggle_arg", isSunsetFlag)
            }
            return sunRiseSetFragment
        }
    }

}
