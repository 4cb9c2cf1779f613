/*
 * Lists products as rows, each with one button that adds the product to the basket or removes it.
 * A row shows the product name and either a remote image fetched by filename through Glide or a
 * placeholder. A tap sets the product's quantity to 1 or 0 based on the button's current label and
 * saves it with CommonFunctions.addProductBasket. It then sends an "AddedToBasket" broadcast and
 * rebinds the row so the label matches the new quantity.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valvovo.washapp.R
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.viewModels.CommonViewModel
import kotlinx.android.synthetic.main.item_basket.view.*

class BasketProductAdapter(val items: ArrayList<Product>, val context: Context, val activity: AppCompatActivity) : RecyclerView.Adapter<BasketProductAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewLayout = LayoutInflater.from(context).inflate(R.layout.item_basket, parent, false)
        return ViewHolder(viewLayout).apply {
            init()
        }
    }

    // Each adapter creates its own instance, and every tap calls getUser on it before the basket
    // is updated.
    var commonViewModel: CommonViewModel =
        CommonViewModel()
    override fun getItemCount(): Int {
        return items.size
    }

    // Appends to the existing items rather than replacing them, so passing the same list twice
    // shows its rows twice.
    fun notifyData(ites: List<Product>) {
        items.addAll(ites)
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.tvTraditional.text = items[position].name

        if (!items[position].image.isNullOrEmpty()) {
            Glide.with(context)
                .load("https://images.example:8001/api/image?filename=" + items[position].image)
                .into(holder.itemView.ivcardViewImage)

        } else {
            Glide.with(context).load(R.drawable.product_placeholder).centerCrop().into(holder.itemView.ivcardViewImage)
        }

        // A quantity of 1 shows "Remove". Any other value, such as 0, shows "add to basket".
        if (items[position].quantity.equals(1)) {
            holder.itemView.tvPlus.text = "Remove"

        } else {
            holder.itemView.tvPlus.text = "add to basket"
        }
    }
    // Returning the position gives every row its own view type, so a holder is only reused for the
    // same position.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun init() {

            itemView.tvPlus.setOnClickListener {

                commonViewModel.getUser(context)
                // The label sets the direction of the toggle. Because the text is lowercased
                // first, "add to basket" sets quantity to 1 and "Remove" sets it to 0.
                if (itemView.tvPlus.text.toString().lowercase()!!.equals("add to basket")) {
                    items[adapterPosition].quantity = 1
                } else {
                    items[adapterPosition].quantity = 0
                }
                CommonFunctions.addProductBasket(context, items[adapterPosition])
                activity.sendBroadcast(Intent("AddedToBasket").apply {
                    putExtra("Added", "AddedToBasketClicked")
                })
                // Rebinding this row updates the label to match the quantity just stored.
                notifyItemChanged(adapterPosition)
            }

        }
    }
}
