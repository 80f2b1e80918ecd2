/*
 * Shows a full-screen, two-step gear drop tutorial that advances on taps. The first tap anywhere
 * on the content swaps in the second step's texts and arrows image. The next tap closes the
 * dialog.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.mobile.basemap.R

class GearDropTutorialDialog(context: Context) : Dialog(context, R.style.gear_drop_tutorial_dialog_full_screen) {

                /**
                 * Starts at 1 on each new dialog instance, and only ever moves to 2.
                 */
                private var mTutorialStep = 1
                override fun onCreate(savedInstanceState: Bundle?) {
                    super.onCreate(savedInstanceState)
                    setContentView(R.layout.fragment_gear_drop_tutorial)
                    // The whole content area is the tap target, so there is no separate next or
                    // close button.
                    findViewById<ConstraintLayout>(R.id.clContentView).setOnClickListener {
                        if (mTutorialStep == 1) {
                            findViewById<TextView>(R.id.tvGearDrop1).text = context.getString(R.string.gear_drop_tutorial_text3)
                            findViewById<TextView>(R.id.tvGearDrop2).text = context.getString(R.string.gear_drop_tutorial_text4)
                            findViewById<ImageView>(R.id.ivGearDropMarker).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_geardrop_tutorial_arrows))
                            mTutorialStep++
                        } else {
                            dismiss()
                        }
                    }
                }
            }
