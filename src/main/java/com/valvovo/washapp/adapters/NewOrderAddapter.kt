/*
 * Binds a list of order records into the order cards of a RecyclerView and opens an order's detail
 * screen when its card is tapped. onCreateViewHolder inflates each card and wires its click
 * listener once, and onBindViewHolder then fills in the name, logo, date, order ID and status for
 * the current position. The click handler and the binding both read from the shared items list by
 * position, so the list and the adapter's view of it must stay in step.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.valvovo.washapp.R
import com.valvovo.washapp.activities.OrderDetailActivity
import com.valvovo.washapp.model.PojoOrderListing
import com.valvovo.washapp.utils.CommonFunctions

/**
 * items is read directly by position in both binding and click handling, and getItemCount reports
 * its size, so any change to it must be followed by an adapter notify call.
 */
class NewOrderAddapter(val items: ArrayList<PojoOrderListing>, val context: Context, val activity: AppCompatActivity) :
    RecyclerView.Adapter<NewOrderAddapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(
            R.layout.item_new_order, parent,
            false
        )
        val holder = ViewHolder(v)
        // The listener is attached here once per holder rather than on each bind, so recycled
        // holders keep the same listener.
        holder.init()
        return holder
    }

    inner class ViewHolder(itemsView: View) : RecyclerView.ViewHolder(itemsView) {

        fun init() {
            itemView.findViewById<CardView>(R.id.cardViewLaundry).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // adapterPosition is read when the tap happens, not when the listener is made,
                    // so the detail screen gets the id of whatever order the holder currently
                    // shows.
                    context.startActivity(
                        Intent(activity, OrderDetailActivity::class.java).putExtra(
                            "id",
                            items[adapterPosition].id
                        )
                    )
                }
            })
        }

        /**
         * Looked up once per holder and reused on every bind, unlike the other views, which are
         * found again on each bind.
         */
        val tvLaundryName = itemsView.findViewById<TextView>(R.id.tvLaundryName)

    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null or empty laundry name both show "Basket Order"; any name of length 1 or more is
        // shown as is.
        if (items[position].laundry_name != null) {
            if (items[position].laundry_name.length > 0) {
                holder.tvLaundryName.setText(items[position].laundry_name)
            } else {
                holder.tvLaundryName.setText("Basket Order")
            }
        } else {
            holder.tvLaundryName.setText("Basket Order")
        }
        // With no logo filename a bundled placeholder is loaded; otherwise the filename is
        // appended to the image endpoint as its filename query parameter.
        if (items[position].laundry_logo == null || items[position].laundry_logo.length == 0) {
            Glide.with(context).load(R.drawable.app_logo_placeholder)
                .into(holder.itemView.findViewById<SimpleDraweeView>(R.id.viewImage))
        } else {
            Glide.with(context)
                .load("https://app.laundry-service.example:8001/api/image?filename=" + items[position].laundry_logo)
                .into(holder.itemView.findViewById<SimpleDraweeView>(R.id.viewImage))
        }
        // CommonFunctions.formatDate is given the input pattern, then the output pattern "dd MMM
        // yy", then the raw created_at string.
        holder.itemView.findViewById<TextView>(R.id.tvOrderDate).setText("Order Date " + CommonFunctions.formatDate(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "dd MMM yy",
            items[position].created_at
        ))
        holder.itemView.findViewById<TextView>(R.id.tvOrderId).setText("Order ID: " + items[position].OrderId)
        val tvStatus = holder.itemView.findViewById<TextView>(R.id.tvStatus)
        // Status codes 0 to 9 each set a label and a background. Any other value matches no
        // branch, so tvStatus keeps the text and background from the holder's previous bind.
        when (items[position].status) {
            0 -> {
                tvStatus.setText("Hold")
                tvStatus.background = ContextCompat.getDrawable(context, R.drawable.txt_new_order_background)
            }
            // Only the cancelled status uses the cancel_status background; every other listed code
            // uses txt_new_order_background.
            1 -> {
                tvStatus.setText("Cancelled")
                tvStatus.background = ContextCompat.getDrawable(context, R.drawable.cancel_status)
            }

            2 -> {
                tvStatus.setText("Failed")
                tvStatus.background = ContextCompat.getDrawable(context, R.drawable.txt_new_order_background)
            }
            3 -> {
                tvStatus.setText("Receive the goods")
                tvStatus.background = ContextCompat.getDrawable(context, R.drawable.txt_new_order_background)
            }
            4 -> {
                tvStatus.setText("Processing")
                tvStatus.background = ContextCompat.getDrawable(context, R.drawable.txt_new_order_background)
            }
            5 -> {
                tvStatus.setText("Ready to pick")
                tvStatus.background = ContextCompat.getDrawable(context, R.drawable.txt_new_order_background)
            }
            6 -> {
                tvStatus.setText("Driver picked")
                tvStatus.background = ContextCompat.getDrawable(context, R.drawable.txt_new_order_background)
            }
            7 -> {
                tvStatus.setText("Delivered")
                tvStatus.background = ContextCompat.getDrawable(context, R.drawable.txt_new_order_background)
            }
            8 -> {
                tvStatus.setText("Completed")
                tvStatus.background = ContextCompat.getDrawable(context, R.drawable.txt_new_order_background)
            }
            9 -> {
                tvStatus.setText("Order Reviewed")
                tvStatus.background = ContextCompat.getDrawable(context, R.drawable.txt_new_order_background)
            }

        }
    }


}
