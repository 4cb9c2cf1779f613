/*
 * Shows each basket product as a row with its name, quantity and image, and lets the user change
 * the quantity in place. The plus and minus listeners are attached once per holder and find their
 * product through adapterPosition, so they act on whichever product the holder is bound to at the
 * time of the tap. Each change edits the Product in the shared list, passes it to
 * CommonFunctions.addProductBasket, then rebinds every row.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valvovo.washapp.R
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.utils.CommonFunctions
import kotlinx.android.synthetic.main.item_rvvertical_select_items.view.*

class BasketQuantityAdapter(val items :List<Product> ,val context: Context) : RecyclerView.Adapter<BasketQuantityAdapter.ViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_rvvertical_select_items,parent,false)
        val viewHolder = ViewHolder(view)
        // Listeners are set here rather than in onBindViewHolder, so a recycled holder receives
        // them only once.
        viewHolder.init()


        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.tvTraditional.setText(items[position].name)
        holder.itemView.tvNumOf.setText(items[position].quantity.toString())
        holder.itemView.tvProce.setText(" ")
        // A null or empty image name falls back to the bundled placeholder instead of requesting a
        // file.
        if(!items[position].image.isNullOrEmpty())
            Glide.with(context).load("https://media.laundry.example:8001/api/image?filename="+ items[position].image).into(holder.itemView.ivcardViewImage)
            else
            Glide.with(context).load(R.drawable.product_placeholder).centerCrop().into(holder.itemView.ivcardViewImage)


    }


    inner class ViewHolder(itemview : View) : RecyclerView.ViewHolder(itemview){

        fun init(){

            itemView.ivPlus.setOnClickListener {
                items[adapterPosition].quantity = items[adapterPosition].quantity+1
                CommonFunctions.addProductBasket(context,items[adapterPosition])
                notifyItemRangeChanged(0,itemCount)
            }

            itemView.ivMinus.setOnClickListener {
                var count = items[adapterPosition].quantity

                // Quantity stops at 1: a quantity of 3 becomes 2, and 1 stays 1, yet the product
                // is still passed to addProductBasket.
                if (count>1)
                count = count-1

                items[adapterPosition].quantity= count
                CommonFunctions.addProductBasket(context,items[adapterPosition])
                items[adapterPosition].quantity = count
                notifyItemRangeChanged(0,itemCount)
            }


        }


    }



}
