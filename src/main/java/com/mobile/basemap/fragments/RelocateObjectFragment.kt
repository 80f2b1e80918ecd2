/*
 * Base screen for moving a map object. It inflates the move layout and wires its cancel and save
 * buttons to two abstract hooks that each subclass implements. A subclass such as
 * RelocateServerObjectFragment calls super.onCreateView to get the wired view and then adds its
 * own controls.
 */
package com.mobile.basemap.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.mobile.basemap.R

/**
 * Screen responsible for allowing user to move/relocate map object.
 */
abstract class RelocateObjectFragment : Fragment() {

    private lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_move_object, container, false)

        // Clicks go straight to the hooks. This class keeps no relocation state of its own.
        root.findViewById<Button>(R.id.btnCancel).setOnClickListener { onCancelRelocationClick() }
        root.findViewById<Button>(R.id.btnSave).setOnClickListener { onRelocationSave() }

        return root
    }

    /**
     * Launched when user clicks cancel button. Implement to permit cancelation of object relocation in map.
     */
    protected abstract fun onCancelRelocationClick()

    /**
     * Launched when user clicks save. Implement to permit persistent saving of relocation action for map object.
     */
    protected abstract fun onRelocationSave()

}
