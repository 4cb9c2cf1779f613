/*
 * Asks LaundryViewModel for the laundries of the area and emirate ids held in Prefs. When its
 * vendors LiveData answers, it picks the one matching the extra and adds SelectItemsFragment for
 * it in frameLayoutCommon. The observer is attached before laundryList runs, and each answer is
 * handled anew, so a second answer adds another fragment.
 */
package com.valvovo.washapp.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.valvovo.washapp.R
import com.valvovo.washapp.fragments.SelectItemsFragment
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.LaundryViewModel

/**
 * Opens the item screen of the laundry in the "laundry_id" extra, found among the laundries of the
 * stored area. Finishes when that area has no such laundry.
 */
class LaundryDetails : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common)
        val laundryViewModel = ViewModelProviders.of(this).get(LaundryViewModel::class.java)
        laundryViewModel.vendors.observe(this, Observer {
            // Ids are compared as text since item.id is an Int; a null list or a missing extra
            // matches nothing and finishes.
            val laundry = it?.firstOrNull { item -> item.id.toString() == intent.getStringExtra("laundry_id") }
            if (laundry == null) {
                finish()
                return@Observer
            }
            val bundle = Bundle()
            bundle.putString("ShopName", Gson().toJson(laundry))
            bundle.putInt("ShopID", laundry.id)
            val fragment = SelectItemsFragment()
            fragment.arguments = bundle
            supportFragmentManager.beginTransaction().add(R.id.frameLayoutCommon, fragment).commit()
        })
        val map = HashMap<String, Any>()
        // Keys "area-id" and "emirat-id" as spelled; 0 goes out when none is stored.
        map["area_id"] = Prefs.with(this).getInt("area-id", 0)
        map["emirate_id"] = Prefs.with(this).getInt("emirat-id", 0)
        laundryViewModel.laundryList(this, map)
    }
}
