/*
 * Draws a horizontal strip of category tabs and keeps track of the selected one. The index field
 * holds the selected position. A tap stores the tapped position there and broadcasts it as action
 * ProductList with extra ListOfProducts, so a receiver elsewhere can switch the product list. It
 * then refreshes all rows, which paints the selected tab light blue with white text and the others
 * white with normal text.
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
import com.valvovo.washapp.model.PojoOrderCategory
import java.util.ArrayList

class SelectItemsRvHorizontalAdapter(val items: ArrayList<PojoOrderCategory>, val context: Context): RecyclerView.Adapter<SelectItemsRvHorizontalAdapter.ViewHolder>() {
    /**
     * Starts at 0, so the first category shows as selected before any tap.
     */
    var index=0
    inner class ViewHolder(itemsView: View): RecyclerView.ViewHolder(itemsView){
        val tvService=itemsView.findViewById<TextView>(R.id.tvService)
        val rvHorizontal=itemsView.findViewById<RelativeLayout>(R.id.rlHorizontal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view= LayoutInflater.from(context).inflate(R.layout.item_rvhorizontal_select_items, parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvService.text= items[position].name
        holder.rvHorizontal.setOnClickListener {
            // Uses the position captured at bind time.
            index=position
           sendBroadCast(position)

        }
        // Runs on every bind, so the highlight follows index whenever the rows are redrawn.
        if(index==position){
            holder.rvHorizontal.setBackgroundResource(R.color.lightBlue)
            holder.tvService.setTextColor(context.resources.getColor(R.color.whiteColor))
        }
        else{
            holder.rvHorizontal.setBackgroundResource(R.color.whiteColor)
            holder.tvService.setTextColor(context.resources.getColor(R.color.textColor))
           }
    }

    /**
     * The refresh after the broadcast is what moves the highlight from the old tab to the new one.
     */
    private fun sendBroadCast(pos: Int){
        val intent= Intent("ProductList")
        intent.putExtra("ListOfProducts", pos)
        context.sendBroadcast(intent)
        notifyDataSetChanged()
    }
}
