/*
 * Shows a location's moon data for one month: today's rise and set times, illumination, phase name
 * and icon, plus a seven-column calendar of per-day phases. Data comes from an injected cache when
 * one is present, otherwise from an injected data model as an Rx stream, and every result is
 * rendered by updateUI. The location comes from the fragment arguments, and the date picker
 * re-runs the fetch for a chosen month. A disposable container is shared by all fetches and is
 * cleared on detach.
 */
package com.mobile.basemap.fragments.weatherSidebarFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import com.mobile.basemap.toUtc
import com.mobile.basemap.utils.MoonPhaseIconsUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.joda.time.DateTime

class MoonFragment : Fragment() {

    /**
     * Read from the arguments in onCreate; while null, retrieveMoonData returns without fetching.
     */
    private var mLatLng: LatLng? = null
    private lateinit var root: View

    /**
     * Holds every fetch subscription, including its timer-driven repeat, so onDetach can stop them
     * together.
     */
    private val disposables = CompositeDisposable()

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    @Inject
    internal lateinit var weatherCacheManager: WeatherCacheManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run here, before onCreateView reads basemapDataModel and
        // weatherCacheManager, or those lateinit fields would throw.
        super.onCreate(savedInstanceState)

        (context?.applicationContext as BaseMap?)?.netComponent?.inject(this)

        arguments?.let {
            mLatLng = it.getParcelable(EXTRA_LOCATION)
        }

    }

    /**
     * Chooses the data source. When online with a cached result it renders the cache, when online
     * without one it fetches, and when offline or in airplane mode it renders whatever is cached.
     * If nothing is cached, nothing is rendered.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_moon, container, false)
        // The root view must be inflated before this runs, because addClickListeners looks views
        // up on it.
        addClickListeners()

        context?.let {
            if (!(basemapDataModel.isOffline || MainActivity.isAirplaneModeOn(it)) && NetworkUtil.getInstance()
                    .isNetworkAvailable(activity?.applicationContext)
            ) {
                weatherCacheManager.getSavedCelestial()?.let {
                    updateUI()
                } ?: run {
                    retrieveMoonData(mLatLng)
                }
            } else {
                updateUI()
            }
        }

        return root
    }

    /**
     * Opens the month and year picker; the chosen values come back through onDateSelected.
     */
    private fun addClickListeners() {
        root.findViewById<ImageView>(R.id.ivDateSelector).setOnClickListener {
            val context = it.context
            CelestialDatePickerDialog(
                context,
                ::onDateSelected
            ).show()
        }
    }

    fun onDateSelected(
        selectedMonth: Int,
        selectedYear: Int
    ) {
        // Joda clamps the day when the month changes, so choosing month 2 on the 31st gives a
        // valid February date. retrieveMoonData then moves the date to day 1 anyway.
        val selectedDate = DateTime.now().withYear(selectedYear).withMonthOfYear(selectedMonth)
        retrieveMoonData(
            mLatLng,
            selectedDate
        )
    }

    /**
     * Defaults to the cached result, so a call with no argument redraws from the cache.
     */
    fun updateUI(celestial: Celestial? = weatherCacheManager.getSavedCelestial()) {
        // Returns without touching views when there is no data or the layout is not yet inflated.
        if (celestial == null || !this::root.isInitialized) return

        // The result is a 1-based day. The list holds one entry per day of the month. On the 5th
        // with 30 entries this picks index 4. On the 31st with 30 entries it clamps to 30, the
        // last entry.
        val currentDayIndex = if (DateTime.now().dayOfMonth - 1 < celestial.celestialData.size) {
            DateTime.now().dayOfMonth
        } else celestial.celestialData.size

        if (celestial.celestialData.isNotEmpty()) {
            if (currentDayIndex - 1 < celestial.celestialData.size) {
                val currentDayCelestialData: CelestialData? =
                    celestial.celestialData[currentDayIndex - 1]

                root.findViewById<TextView>(R.id.tvMoonsetTime).text =
                    currentDayCelestialData?.moonSet?.dateTime?.let { dateTime ->
                        dateTime.formatShortTime()
                    }
                root.findViewById<TextView>(R.id.tvMoonRiseTime).text =
                    currentDayCelestialData?.moonRise?.dateTime?.let { dateTime ->
                        dateTime.formatShortTime()
                    }
                // A null illumination shows the text "null%".
                root.findViewById<TextView>(R.id.tvMoonPhasePercent).text =
                    "${currentDayCelestialData?.moonPhaseIllumination}%"
                root.findViewById<TextView>(R.id.tvMoonPhase).text = currentDayCelestialData?.moonPhaseName
                root.findViewById<TextView>(R.id.tvMonthYear).text =
                    "${currentDayCelestialData?.timestamp?.dateTime?.monthOfYear()?.asText} | ${currentDayCelestialData?.timestamp?.dateTime?.year()?.asText}"

                // Display Moon Phase Icons

                currentDayCelestialData?.let {
                    // The icon is chosen from the phase name and illumination, with null
                    // illumination treated as 0. The image is loaded only while the fragment still
                    // has a context.
                    context?.let {
                        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        Glide.with(it)
                            .load(
                                MoonPhaseIconsUtil.populateMoonPhaseIcons(
                                    currentDayCelestialData.moonPhaseName,
                                    currentDayCelestialData.moonPhaseIllumination ?: 0
                                )
                            ).apply(options).into(root.findViewById<ImageView>(R.id.ivMoonIcon))
                    }
                }

                // The progress bar is hidden only after data has been rendered, so it stays
                // visible when the cache is empty and no fetch succeeds.
                root.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                val adapter = createCalendarAdapter(celestial.celestialData)

                // Seven columns give one calendar row per week, filled in list order.
                root.findViewById<RecyclerView>(R.id.rvCalendarView).layoutManager =
                    GridLayoutManager(
                        context,
                        7,
                        RecyclerView.VERTICAL,
                        false
                    )

                // Runs on every updateUI call, but an ItemDecorator is added only when the
                // RecyclerView has none yet.
                if (root.findViewById<RecyclerView>(R.id.rvCalendarView).itemDecorationCount == 0)
                root.findViewById<RecyclerView>(R.id.rvCalendarView).addItemDecoration(
                    ItemDecorator(
                        root.context,
                        RecyclerView.VERTICAL
                    )
                )

                root.findViewById<RecyclerView>(R.id.rvCalendarView).adapter = adapter
            }
        }
    }

    /**
     * Requests one whole month of data for the given location. The month is the current one unless
     * the date picker supplies another.
     */
    private fun retrieveMoonData(
        latLng: LatLng?,
        date: DateTime = DateTime.now()
    ) {
        latLng ?: return

        // First day of the month at the start of the day
        val startOfMonth = date.withDayOfMonth(1).withTimeAtStartOfDay()
        // This is the last day of the month. Its dayOfMonth maximum is the month's length, for
        // example 29 in February of a leap year, and that length is passed as the third argument.
        val endOfMonth = date.dayOfMonth().withMaximumValue()

        // The start of the month goes through toUtc before the request. The call runs on the io
        // scheduler and delivers its results on the main thread.
        disposables.clear()
        disposables.add(
            basemapDataModel.getCelestialForLocation(
                latLng.latitude,
                latLng.longitude,
                endOfMonth.dayOfMonth().maximumValue,
                startOfMonth.millis.toUtc()
            )
                .subscribeOn(Schedulers.io())
                .repeatWhen {
                    // Each completion notification handed to the lambda triggers a repeat after
                    // five minutes.
                    it.delay(
                        5,
                        TimeUnit.MINUTES
                    )
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // A successful result is rendered directly; it is not written to the cache
                    // here.
                    it?.let { updateUI(it) }
                }) {
                    // On error the last cached result is shown instead, if one exists.
                    weatherCacheManager.getSavedCelestial()?.let {
                        updateUI(it)
                    }
                })
    }

    override fun onDetach() {
        super.onDetach()
        // clear disposes the current subscriptions, so no further results or repeats reach this
        // fragment's views. The container itself stays usable.
        disposables.clear()
    }

    /**
     * Builds the calendar adapter. It binds one cell per day from the same list that updateUI
     * renders.
     */
    private fun createCalendarAdapter(
        celestialData: List<CelestialData>
    ): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return object :
            CelestialCalendarAdapter(
                celestialData,
                R.layout.moonphase_item_view
            ) {

            override fun bindCelestial(
                holder: RecyclerView.ViewHolder,
                position: Int
            ) {
                val itemView = holder.itemView
                val celestialData = this.celestial[position]
                // Resets the colour to white first, because recycled cells may still carry the
                // highlight colour from the today check below.
                itemView.findViewById<AppCompatTextView>(R.id.tvDayNumber).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.White
                    )

                )

                // Cells whose entry has no timestamp keep whatever day number they showed before.
                celestialData.timestamp?.let {
                    itemView.findViewById<AppCompatTextView>(R.id.tvDayNumber).text =
                        celestialData.timestamp!!.dateTime.dayOfMonth().get()
                            .toString()
                }

                itemView.findViewById<AppCompatImageView>(R.id.ivArrowIndicator).visibility =
                    View.VISIBLE

                // Waxing days get a yellow up arrow and waning days a teal down arrow. If both
                // flags are set, waning wins because it runs second.
                if (celestialData.isWaxing) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivArrowIndicator).setImageDrawable(
                        ContextCompat.getDrawable(
                            itemView.context, R.drawable.ic_arrow_narrow_up_yellow_svg
                        )
                    )
                }

                if (celestialData.isWaning) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivArrowIndicator).setImageDrawable(
                        ContextCompat.getDrawable(
                            itemView.context, R.drawable.ic_arrow_narrow_down_teal_svg
                        )
                    )
                }

                val options =
                    RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)

                Glide.with(itemView.context).load(
                    MoonPhaseIconsUtil.populateMoonPhaseIcons(
                        celestialData.moonPhaseName, celestialData.moonPhaseIllumination ?: 0
                    )
                ).apply(options)
                    .into(itemView.findViewById<AppCompatImageView>(R.id.ivMoonPhaseIcon))

                // Full and new moons show a short phase name in place of the arrow and percentage.
                // Other days show the percentage, with null illumination shown as 0%.
                if (celestialData.isFullMoon || celestialData.isNewMoon) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivArrowIndicator).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvMoonPhasePercentage).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvMoonPhaseName).visibility =
                        View.VISIBLE

                    itemView.findViewById<AppCompatTextView>(R.id.tvMoonPhaseName).text =
                        celestialData.moonPhaseNameShort
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.tvMoonPhaseName).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatImageView>(R.id.ivArrowIndicator).visibility =
                        View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvMoonPhasePercentage).visibility =
                        View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvMoonPhasePercentage).text =
                        "${celestialData.moonPhaseIllumination ?: 0}%"
                }

                // A cell is highlighted as today only if the list's last entry falls in the
                // current year and month and this cell's day matches today's day. Browsing another
                // month therefore highlights nothing.
                if (celestial.last().timestamp?.dateTime?.year()?.get() == DateTime.now().year()
                        .get()
                    && celestial.last().timestamp?.dateTime?.monthOfYear()?.get() == DateTime.now().monthOfYear && celestial[position].timestamp?.dateTime?.dayOfMonth()?.get() == DateTime.now()
                        .dayOfMonth().get()
                ) {
                    itemView.setBackgroundResource(R.drawable.background_green_border)
                    itemView.findViewById<AppCompatTextView>(R.id.tvDayNumber).setTextColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.basemapGreen2
                        )
                    )
                }

            }

        }
    }

    /**
     * EXTRA_LOCATION is the argument key that newInstance writes and onCreate reads.
     */
    companion object {
        private const val EXTRA_LOCATION = "extra_location"
        const val TAG = "MoonFragment"

        /**
         * Stores the location, which may be null, in the arguments so that it is available again
         * when the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(latLng: LatLng?) =
            MoonFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_LOCATION, latLng)
                }
            }
    }
}
