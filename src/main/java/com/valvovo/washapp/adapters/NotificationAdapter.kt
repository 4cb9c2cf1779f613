/*
 * Shows a list of notifications in a RecyclerView, one row per Datum. Each row is bound by writing
 * its subject, message and time-since text into three TextViews.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.R
import com.valvovo.washapp.model.Datum

class NotificationAdapter(val items: List<Datum>, val context: Context, val activity: AppCompatActivity) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(
            R.layout.item_notification, parent,
            false
        )
        return ViewHolder(v)
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks up each TextView again on
     * every bind.
     */
    inner class ViewHolder(itemsView: View) : RecyclerView.ViewHolder(itemsView) {
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // All three fields are copied as is, so any formatting of time_since must already be
        // present in the data.
        holder.itemView.findViewById<TextView>(R.id.tvBrightSolution).setText(items[position].subject)

        holder.itemView.findViewById<TextView>(R.id.tvMessage).setText(items[position].notif_msg)

        holder.itemView.findViewById<TextView>(R.id.tvNotificationTime).setText(items[position].time_since)

    }

}
