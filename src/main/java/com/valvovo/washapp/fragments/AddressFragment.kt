/*
 * Lists the user's saved addresses and opens the screen for adding a new one. Each onResume
 * re-enables the add button and fetches the user again. The observer then swaps in a fresh adapter
 * and shows the empty-state view when there are no addresses.
 */
package com.valvovo.washapp.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.valvovo.washapp.R
import com.valvovo.washapp.activities.AfterSignupAddressDefaultActivity
import com.valvovo.washapp.adapters.AddressAdapter
import com.valvovo.washapp.viewModels.CommonViewModel
import kotlinx.android.synthetic.main.fragment_address.view.*

class AddressFragment : BaseFragment() {
    var commonViewModel = CommonViewModel()
    override fun setLayoutToInsert(): Int = R.layout.fragment_address
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        intialize()
        requireView().btnAddNewAddress.setOnClickListener {
            // Disabled so that repeated taps cannot start the activity twice; onResume enables it
            // again on return.
            requireView().btnAddNewAddress.isEnabled = false
            startActivity(
                Intent(activity, AfterSignupAddressDefaultActivity::class.java).putExtra(
                    "isFromAddress",
                    true
                )
            )
        }
    }
    private fun intialize() {
        requireView().rvAddress.layoutManager = LinearLayoutManager(activity)
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        // Registered before the first getUser call in onResume, so the first result is not missed.
        commonViewModel.getUserData().observe(this, Observer {
            Log.i("GetUser","" + it)
            if (it.addresses.size > 0) {
                requireView().noAddress.visibility =View.GONE
            } else {
                requireView().noAddress.visibility = View.VISIBLE
            }
            // Each delivery builds a new adapter over a mutable copy of the addresses.
            requireView().rvAddress.adapter = AddressAdapter(it.addresses.toMutableList(), activity!!)
        })
    }

    override fun onResume() {
        super.onResume()
        requireView().btnAddNewAddress.isEnabled = true
        // Fetched on every resume, so an address added on the other screen appears on return.
        commonViewModel.getUser(activity!!)

    }
}
