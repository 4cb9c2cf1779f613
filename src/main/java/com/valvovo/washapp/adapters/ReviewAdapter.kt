/*
 * Shows reviews in a RecyclerView, one item_review row per Detail, with the reviewer name, star
 * rating, review text and a shortened creation date. The adapter keeps the mutable list it was
 * given as its only data. notifyData adds to that list and redraws every row, so later batches
 * pile up below the earlier ones.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.R
import com.valvovo.washapp.model.Detail
import com.valvovo.washapp.utils.CommonFunctions

class ReviewAdapter(val items:MutableList<Detail>, val context: Context): RecyclerView.Adapter<ReviewAdapter.ViewHolder>(){

    inner class ViewHolder(itemsView:View) : RecyclerView.ViewHolder(itemsView){

        fun init(){
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewAdapter.ViewHolder {
        val view= LayoutInflater.from(context).inflate(R.layout.item_review, parent, false)
        val viewHolder =ViewHolder(view)
        viewHolder.init()
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends and never clears, so passing the same batch twice shows each review twice; the full
     * refresh rebinds every visible row.
     */
    fun notifyData(ites: List<Detail>)
    {
        items.addAll(ites)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ReviewAdapter.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvShopName).text= items[position].rated_by

        holder.itemView.findViewById<RatingBar>(R.id.ratingBar).rating= items[position].rating
        holder.itemView.findViewById<TextView>(R.id.tvDescription).text= items[position].review
        // created_at is passed with the timestamp pattern it is stored in and the short
        // day-month-year pattern to show.
        holder.itemView.findViewById<TextView>(R.id.tvTime).text= CommonFunctions.formatDate(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "dd-MMM-yy",
          items[position].created_at
        )

    }

}
