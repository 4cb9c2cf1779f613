/*
 * Displays a list of Area entries in a RecyclerView, where null entries render as a loading row
 * instead of a location. getItemViewType picks the row type per position, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills only location rows. Tapping
 * a location row sends a "selectedLocation" broadcast carrying that area's ids, names and
 * coordinates. The adapter reads the caller's list directly, so adding or removing a null entry
 * and then notifying the adapter shows or hides the loader.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvovo.washapp.R
import com.valvovo.washapp.model.Area

import java.util.ArrayList

class ShowLocationsAdapter(val context: Context, val locationList: ArrayList<Area?>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row type ids; onCreateViewHolder gives the loader layout to any type other than viewList.
     */
    val viewList: Int = 1
    val viewLoader: Int = 2


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val view: View
        if (viewType == viewList) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_show_locations, parent, false)
            holder = MyViewHolder(view)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.veritical_load_data, parent, false)
            holder = ProgressViewHolder(view)
        }
        return holder
    }

    // A null entry marks the loading row
    override fun getItemViewType(position: Int): Int {
        // For a list [a, b, null] this yields types 1, 1, 2, so only the last row becomes a
        // loader.
        return if (locationList[position] == null) {
            viewLoader
        } else {
            viewList
        }
    }

    override fun getItemCount(): Int {
        return locationList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loader rows have nothing to bind, and the cast holds because onCreateViewHolder builds a
        // MyViewHolder for every viewList row.
        if (holder.itemViewType == viewList)
            (holder as MyViewHolder).bindValues(locationList[position])
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindValues(item: Area?) {
            // The !! throws on null, which onBindViewHolder avoids by binding only viewList rows.
            item!!.let {
                // Shows e.g. "Marina,Dubai", with no space after the comma.
                itemView.findViewById<TextView>(R.id.tvLocationNames).text = it.area + "," + it.emirate
                // Values are captured at bind time and sent with the selection broadcast
                val areaId = it.id
                val emirateId = it.emirate_id
                val area = it.area
                val emirate = it.emirate
                val lat = it.lat
                val lng = it.lng
                // The listener is replaced on each bind, so a recycled row broadcasts the item it
                // was most recently bound to.
                itemView.findViewById<RelativeLayout>(R.id.rlLayout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View) {
                        // Receivers must register for the "selectedLocation" action and read the
                        // extras by these exact keys.
                        context.sendBroadcast(Intent("selectedLocation")
                                .putExtra("areaId", areaId)
                                .putExtra("emirateId", emirateId)
                                .putExtra("area", area)
                                .putExtra("emirate", emirate)
                                .putExtra("lat", lat)
                                .putExtra("lng", lng))
                    }
                })
            }
        }
    }

    inner class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
