/*
 * Inflates three options in a bottom sheet and binds them once the activity exists. Two of them
 * send a broadcast naming the choice and one starts SelectServicesActivity, and each closes the
 * sheet. The view exists by onActivityCreated, so requireView does not throw there.
 */
package com.valvovo.washapp.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvovo.washapp.R
import com.valvovo.washapp.activities.SelectServicesActivity

/**
 * The choices of the add button. Add to basket and Scheduled order ask MainActivity for that tab
 * through the "ADD_TO_BASKET" broadcast; New order starts a laundry order.
 */
class BottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvAddToBasket).setOnClickListener {
            sendClicked("AddToBasket")
        }
        requireView().findViewById<TextView>(R.id.tvScheduledOrder).setOnClickListener {
            sendClicked("ScheduledOrder")
        }
        requireView().findViewById<TextView>(R.id.tvNewOrder).setOnClickListener {
            startActivity(Intent(activity, SelectServicesActivity::class.java))
            // The sheet closes as soon as the activity is started.
            dismiss()
        }
    }

    private fun sendClicked(clicked: String) {
        // Receivers read the choice from "CLICKED": "AddToBasket" or "ScheduledOrder".
        val intent = Intent("ADD_TO_BASKET")
        intent.putExtra("CLICKED", clicked)
        // No package is set on the intent, so delivery goes by action alone.
        activity!!.sendBroadcast(intent)
        // Dismissing right after sending closes the sheet whether or not any receiver answers.
        dismiss()
    }
}
