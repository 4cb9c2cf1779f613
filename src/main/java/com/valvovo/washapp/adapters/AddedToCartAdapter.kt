/*
 * Fills a RecyclerView with cart lines, each showing a name, a quantity, a total price in AED and
 * an image. The change flag picks the data source: the OrderItem list when true, the Product list
 * otherwise. For products, the int flag decides whether product_name/product_image or name/image
 * are read. Each total is the unit price times the quantity. The regular price is used when the
 * shared preference "serviceType" is 1, which is also its default, and the urgent price otherwise.
 * Images are fetched from the server's image endpoint by filename, with a local placeholder when
 * there is none.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvovo.washapp.R
import com.valvovo.washapp.model.OrderItem
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.utils.Prefs
import kotlinx.android.synthetic.main.item_added_to_cart.view.*

class AddedToCartAdapter(val items: ArrayList<OrderItem>, val items2: ArrayList<Product>, val context: Context, val change: Boolean, val int: Int) : RecyclerView.Adapter<AddedToCartAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_added_to_cart, parent, false))
    }

    // Only the list selected by change is counted; the other list is ignored, so the two lists
    // need not match in size.
    override fun getItemCount(): Int {

        return if (change) {
            items.size
        } else {
            items2.size
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (change) {

            holder.itemView.apply {
                tvTraditional.text = items.get(position).product_name
                tvAddedNo.text = items.get(position).quantity.toString()
                // Worked example: regular_price 5, quantity 3 and serviceType 1 give "AED "
                // followed by the string form of 15. Any other serviceType switches to
                // urgent_price times the quantity.
                tvProce.text = "AED " + if(Prefs.with(this@AddedToCartAdapter.context).getInt("serviceType", 1) == 1) {
                    (items.get(position).regular_price * items.get(position).quantity).toString()
                } else {
                    (items.get(position).urgent_price * items.get(position).quantity).toString()
                }
                // A null or empty filename shows product_placeholder center-cropped; otherwise the
                // filename is appended to the image URL and loaded without cropping.
                if (items.get(position).product_image.isNullOrEmpty()) {
                    Glide.with(this@AddedToCartAdapter.context).load(R.drawable.product_placeholder).centerCrop().into(ivcardViewImage)
                } else {
                    Glide.with(this@AddedToCartAdapter.context).load("https://api.laundry-service.example:8001/api/image?filename=" + items.get(position).product_image).into(ivcardViewImage)
                }
            }

        } else {
            // A value of 1 reads the product_name/product_image fields; any other value reads
            // name/image instead. Both branches fall back to placeholder_logo.
            if (int == 1) {

                holder.itemView.apply {
                    tvTraditional.text = items2.get(position).product_name
                    tvAddedNo.text = items2.get(position).quantity.toString()
                    tvProce.text = "AED " + if(Prefs.with(this@AddedToCartAdapter.context).getInt("serviceType", 1) == 1) {
                        (items2.get(position).regular_price * items2.get(position).quantity).toString()
                    } else {
                        (items2.get(position).urgent_price * items2.get(position).quantity).toString()
                    }
                    if (items2.get(position).product_image.isNullOrEmpty()) {
                        Glide.with(this@AddedToCartAdapter.context).load(R.drawable.placeholder_logo).centerCrop().into(ivcardViewImage)
                    } else {
                        Glide.with(this@AddedToCartAdapter.context).load("https://api.laundry-service.example:8001/api/image?filename=" + items2.get(position).product_image).into(ivcardViewImage)
                    }
                }

            } else {

                holder.itemView.apply {
                    tvTraditional.text = items2.get(position).name
                    tvAddedNo.text = items2.get(position).quantity.toString()
                    // The string template yields the same "AED <total>" text as the concatenation
                    // used in the other branches.
                    tvProce.text = "AED ${if(Prefs.with(this@AddedToCartAdapter.context).getInt("serviceType", 1) == 1) {
                        items2.get(position).regular_price * items2.get(position).quantity
                    } else {
                        items2.get(position).urgent_price * items2.get(position).quantity
                    }}"
                    if (items2.get(position).image.isNullOrEmpty()) {
                        Glide.with(this@AddedToCartAdapter.context).load(R.drawable.placeholder_logo).centerCrop().into(ivcardViewImage)
                    } else {
                        Glide.with(this@AddedToCartAdapter.context).load("https://api.laundry-service.example:8001/api/image?filename=" + items2.get(position).image).into(ivcardViewImage)
                    }
                }

            }

        }
    }

    // As an inner class, each holder keeps a reference to the adapter. Row views are reached
    // through the synthetic properties on itemView.
    inner class ViewHolder(itemsView: View) : RecyclerView.ViewHolder(itemsView)

}
