/*
 * Shows dates as a horizontal strip and tracks one selected position, which starts at 0 so the
 * first item is highlighted before any tap. changeIndex moves the selection and rebinds all rows,
 * so the old and new rows swap styles. The getters read the item at that index to build either a
 * dated string or a display label.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.R
import com.valvovo.washapp.model.Calender
import java.util.ArrayList
import java.util.Calendar

class CalenderAdapter(val items : ArrayList<Calender>, val context : Context) : RecyclerView.Adapter<CalenderAdapter.ViewHolder>() {

    /**
     * The getters index items with this value directly, so an empty list makes them throw.
     */
    private var index : Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_calender,parent,false)
        val viewholder = ViewHolder(view)
        return viewholder

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       val calender = items[position]
        holder.tvDate.setText(calender.date)
        holder.tvday.setText(calender.day)
        holder.tvMonth.setText(calender.month)
        // Only the selected row gets the gradient and white text, and every other row is reset to
        // the plain style. A recycled holder needs that reset after it has shown the selection.
        if(index == position){
            holder.rl.setBackgroundResource(R.drawable.gradiant_pickup)
            holder.tvMonth.setTextColor(context.resources.getColor(R.color.whiteColor))
            holder.tvDate.setTextColor(context.resources.getColor(R.color.whiteColor))
            holder.tvday.setTextColor(context.resources.getColor(R.color.whiteColor))
        }
        else{
            holder.rl.setBackgroundResource(R.color.lightGray)
            holder.tvMonth.setTextColor(context.resources.getColor(R.color.lightBlack))
            holder.tvDate.setTextColor(context.resources.getColor(R.color.darkBlack))
            holder.tvday.setTextColor(context.resources.getColor(R.color.lightBlack))
        }
    }


    fun changeIndex(position:Int){
        index = position
        // A full refresh is used because both the previously selected row and the newly selected
        // row must restyle.
        notifyDataSetChanged()
    }

    fun getSelectedDate() : String{
        val c = Calendar.getInstance()
        // The items run from today onward, so a month before the current one is next year's.
        val year = c.get(Calendar.YEAR) + if (items[index].mon.toInt() < c.get(Calendar.MONTH) + 1) 1 else 0
        // mon and date are joined as stored, with no padding: mon "03", date "07" gives "<year>-03-07".
        return year.toString()+"-"+items[index].mon+"-"+items[index].date
    }

    fun getSelectedIndex() : Int{
        return index
    }

    fun getSelectedDateShow() : String{
        // Joins the stored date and month text with a dash for display, unlike the year-month-day
        // form built above.
        return items[index].date+"-"+items[index].month
    }


    inner class ViewHolder(itemsView : View) : RecyclerView.ViewHolder(itemsView){
        val tvDate = itemsView.findViewById<TextView>(R.id.tvDate)
        val tvday = itemsView.findViewById<TextView>(R.id.tvDay)
        val tvMonth = itemsView.findViewById<TextView>(R.id.tvMonth)
        val rl = itemsView.findViewById<RelativeLayout>(R.id.rl)


    }

}
