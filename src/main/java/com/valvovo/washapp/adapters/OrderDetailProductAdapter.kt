/*
 * Lists the products of an order in a RecyclerView, one row per Product. Each row shows the name,
 * the quantity, a line total priced from the order's service type, and the product image or a
 * placeholder.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.valvovo.washapp.R
import com.valvovo.washapp.model.Product

class OrderDetailProductAdapter(
    val items: List<Product>,
    val context: Context,
    serviceType: Int
) :
    RecyclerView.Adapter<OrderDetailProductAdapter.ViewHolder>() {
    /**
     * A serviceType of 1 selects regular_price, and every other value selects urgent_price.
     */
    val serviceType: Int = serviceType
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(
            R.layout.item_added_to_cart, parent,
            false
        )
        return ViewHolder(v)
    }

    inner class ViewHolder(itemsView: View) : RecyclerView.ViewHolder(itemsView) {
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tvTraditional).setText(items[position].product_name)
        holder.itemView.findViewById<TextView>(R.id.tvAddedNo).setText(items[position].quantity.toString())
        // The line total is the chosen unit price times quantity, for example a regular_price of 5
        // with a quantity of 3 under serviceType 1 shows "AED 15". Any exception thrown while
        // computing or setting it shows "AED 0" instead.
        try {
            holder.itemView.findViewById<TextView>(R.id.tvProce).setText(
                "AED " + (if (serviceType == 1) items[position].regular_price else items[position].urgent_price) *
                        items[position].quantity
            )
        } catch (e: Exception) {
            holder.itemView.findViewById<TextView>(R.id.tvProce).setText("AED 0")
        }
        // A null or empty image name loads the center-cropped placeholder. A real image is loaded
        // from the image endpoint with no crop applied here.
        if (items[position].product_image == null || items[position].product_image.length == 0) {
            Glide.with(context).load(R.drawable.product_placeholder).centerCrop()
                .into(holder.itemView.findViewById<SimpleDraweeView>(R.id.ivcardViewImage))
        } else {
            Glide.with(context).load("https://app.laundry-service.example:8001/api/image?filename=" + items[position].product_image)
                .into(holder.itemView.findViewById<SimpleDraweeView>(R.id.ivcardViewImage))
        }

    }

}
