/*
 * Lets the user rename a Measurement and edit its notes. The Measurement arrives as a Parcelable
 * argument from newInstance, is read in onCreateView, prefills the two EditTexts in onViewCreated,
 * and on Save is changed in place and handed to the host MainActivity's data model before the
 * host's secondary back stack is popped.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.Measurement

/**
 * A [Fragment] for editing the name and notes of a [Measurement].
 */
class MeasurementEditFragment : Fragment(), View.OnClickListener {
    /**
     * Null until onCreateView reads the argument; if no Measurement was passed it stays null and
     * neither the prefill nor the save does anything.
     */
    var mMeasurement: Measurement? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mMeasurement = arguments?.getParcelable(ARG_PARCELABLE)

        return inflater.inflate(R.layout.fragment_measurement_edit_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener(this)

        mMeasurement?.also {
            requireView().findViewById<EditText>(R.id.etName).setText(it.name)

            // Notes are only set when non-empty, so otherwise the field keeps what the layout
            // gives it.
            if(!it.notes.isNullOrEmpty()){
                requireView().findViewById<EditText>(R.id.etObjectNotes).setText(it.notes)
            }
        }
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.btnSave ->{
                saveMeasurement()
            }

            R.id.btnCancel -> {
                (activity as? MainActivity)?.fragmentManager?.popBackStack()
            }
        }
    }

    private fun saveMeasurement(){
        // The edits go to the same instance read from arguments. If the host is not a MainActivity
        // or has no data model, updateMeasurement is never reached and the change stays local.
        mMeasurement?.also {
            // An empty field never overwrites: clearing the name and saving keeps the old name,
            // and notes behave the same way.
            if(!requireView().findViewById<EditText>(R.id.etName).text.isNullOrEmpty()){
                it.name = requireView().findViewById<EditText>(R.id.etName).text.toString()
            }

            if(!requireView().findViewById<EditText>(R.id.etObjectNotes).text.isNullOrEmpty()){
                it.notes = requireView().findViewById<EditText>(R.id.etObjectNotes).text.toString()
            }

            it.isDirty = 1
            (activity as? MainActivity)?.mDataModel?.updateMeasurement(it)
        }

        (activity as? MainActivity)?.fragmentManager?.popBackStack()
    }

    companion object {
        const val TAG = "MeasurementEditFragmentDialog"
        private const val ARG_PARCELABLE: String = "arg_parcelable"

        @JvmStatic
        fun newInstance(measurement: Measurement) =
            MeasurementEditFragment().apply {
                // The Measurement travels in the Bundle because fragment arguments are kept when
                // the fragment is recreated.
                arguments = Bundle().apply {
                    putParcelable(ARG_PARCELABLE, measurement)
                }
            }
    }
}
