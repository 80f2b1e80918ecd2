/*
 * Shows a month of celestial data as a seven-column RecyclerView calendar. The constructor builds
 * one list of weekday header slots, then blank padding up to the first entry's weekday, then the
 * entries. Binding then chooses by position between weekday labels, greyed previous-month numbers
 * for the blanks, and subclass binding for the entries.
 */
package com.mobile.basemap.fragments.weatherSidebarFragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.weather.CelestialData

abstract class CelestialCalendarAdapter(celestialData: List<CelestialData>, val resId: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	protected val celestial = mutableListOf<CelestialData>()

	/**
	 * Needs a non-empty list whose first timestamp is non-null, or construction throws.
	 */
	private val daysInLastMonth = celestialData.first().timestamp!!.dateTime.minusMonths(1).dayOfMonth().maximumValue
	private val firstDayOfThisMonth = celestialData.first().timestamp!!.dateTime.dayOfWeek

	init {

		// Indices 0..6 back the header row, and index 7 is the first week's Sunday cell.
		celestial.addAll(arrayOf(CelestialData(),CelestialData(),CelestialData(),CelestialData(),CelestialData(),CelestialData(), CelestialData(), CelestialData()).toList())

		// Numbering weekdays Monday 1 to Sunday 7, adding day-1 blanks puts the first entry in its
		// column: Wednesday (3) adds 2, so entries start at index 10.
		when (firstDayOfThisMonth) {
			7-> for(i in 1 until 7) celestial.add(CelestialData())
			else -> for(i in 0 until (firstDayOfThisMonth-1)) celestial.add(CelestialData())
		}

		celestial.addAll(celestialData)

	}

	protected fun bindDayName(holder: RecyclerView.ViewHolder, position: Int){
		val view = holder.itemView

		view.findViewById<AppCompatTextView>(R.id.tvDayNumber)?.text = dayName(position)

		view.findViewById<AppCompatImageView>(R.id.ivArrowIndicator)?.visibility = View.GONE
		view.findViewById<AppCompatTextView>(R.id.tvTimeValue)?.visibility = View.GONE
	}

	abstract fun bindCelestial(holder: RecyclerView.ViewHolder, position: Int)

	private fun bindLastMonth(holder: RecyclerView.ViewHolder, position: Int){
		val view = holder.itemView

		// Counts back from the previous month's last day: a 30-day month with a Wednesday (3)
		// start gives 28 at position 7 and 30 at position 9.
		val date = ((daysInLastMonth - firstDayOfThisMonth) + (position - 6)).toString()

		view.findViewById<AppCompatTextView>(R.id.tvDayNumber).text = date
		view.findViewById<AppCompatTextView>(R.id.tvDayNumber).setTextColor(ContextCompat.getColor(view.context, R.color.Gray))
		view.findViewById<AppCompatImageView>(R.id.ivArrowIndicator).visibility = View.GONE

	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(resId, parent, false)) {}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		when(position) {
			in 0..6 -> bindDayName(holder, position)
			in 7..13 ->{
				// Padding cells have a null timestamp, which separates previous-month slots from
				// entries.
				if (celestial[position].timestamp != null) bindCelestial(holder, position)
				else bindLastMonth(holder, position)
			}
			else -> bindCelestial(holder, position)
		}
	}

	override fun getItemCount(): Int = celestial.size

	private fun dayName(position: Int) = when (position) {
		0 -> "SUN"
		1 -> "MON"
		2 -> "TUE"
		3 -> "WED"
		4 -> "THU"
		5 -> "FRI"
		else -> "SAT"
	}

}
