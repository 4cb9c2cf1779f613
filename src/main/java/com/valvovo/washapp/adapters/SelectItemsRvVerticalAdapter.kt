/*
 * Lists the products of a category, each with a quantity counter, price and image, and keeps a
 * shared basket in step with the counts on screen. A plus or minus tap changes the quantity on the
 * item in the passed-in list and hands that item to CommonFunctions.addProduct. It then redraws
 * all rows and broadcasts an Intent with action Plus through the activity, so the screen can
 * recompute totals. Each bind reads the serviceType preference to choose between the regular and
 * urgent price.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.valvovo.washapp.R
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import java.util.ArrayList

class SelectItemsRvVerticalAdapter(val items: ArrayList<Product>, val context: Context, val activity: AppCompatActivity): RecyclerView.Adapter<SelectItemsRvVerticalAdapter.ViewHolder>() {
    /**
     * Makes the incoming list get logged only once, when the first holder is created.
     */
    private var isPrinted:Boolean=false
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun init(){

            // adapterPosition is read at tap time, so the tap acts on the item now shown in that
            // row, not the one present when the listener was set.
            itemView.findViewById<ImageView>(R.id.ivPlus).setOnClickListener {
                val count=items[adapterPosition].quantity+1
                items[adapterPosition].quantity=count
                CommonFunctions.addProduct(context, items[adapterPosition])
                notifyDataSetChanged()
                val intent= Intent("Plus")
                intent.putExtra("clicked", "plus")
                activity.sendBroadcast(intent)
                Log.i("arrayUpdated", Gson().toJson(items))
                Log.i("SA","plus "+ count)

            }

            itemView.findViewById<ImageView>(R.id.ivMinus).setOnClickListener {
                var count=items[adapterPosition].quantity
                // Quantity never goes below zero. At 0 a minus tap keeps it at 0 but still reports
                // the item and broadcasts.
                if(count>0){
                    count -=1
                    items[adapterPosition].quantity=count
                    Log.i("SA","minus "+ count)
                }

                // Runs whether or not the count changed, so the basket always gets the item's
                // current quantity.
                CommonFunctions.addProduct(context, items[adapterPosition])
                items[adapterPosition].quantity=count
                Log.i("SA","minus... "+ count)
                Log.i("arrayUpdated", Gson().toJson(items))
                notifyDataSetChanged()
                val intent= Intent("Plus")
                intent.putExtra("clicked", "plus")
                activity.sendBroadcast(intent)


            }


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if(!isPrinted){
            Log.i("arrayGot", Gson().toJson(items))
            isPrinted=true
        }
        val view= LayoutInflater.from(context).inflate(R.layout.item_rvvertical_select_items, parent, false)
        val viewHolder = ViewHolder(view)
        viewHolder.init()
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvTraditional).text=items[position].name
        holder.itemView.findViewById<TextView>(R.id.tvNumOf).text=items[position].quantity.toString()

        // serviceType 1, which is also the default when unset, shows regular_price. Any other
        // value, for example 2, shows urgent_price. Either way the text is "AED " plus the price's
        // string form.
        holder.itemView.findViewById<TextView>(R.id.tvProce).text ="AED "+ if(Prefs.with(activity).getInt("serviceType", 1)==1){
            items[position].regular_price
        }
        else{
            items[position].urgent_price
        }.toString()

        // A null or empty image name gets the bundled placeholder, center-cropped, instead of a
        // server request with an empty filename.
        if(!items[position].image.isNullOrEmpty()){
            Glide.with(context).load("https://api.laundry.example:8001/api/image?filename=${items[position].image}")
                .into(
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.ivcardViewImage))

        }
        else
            Glide.with(context).load(R.drawable.product_placeholder).centerCrop()
                .into(holder.itemView.findViewById<SimpleDraweeView>(R.id.ivcardViewImage))

    }

    // Every row gets its own view type
    override fun getItemViewType(position: Int): Int {
        // Since no two rows share a type, RecyclerView cannot reuse a holder for another position.
        // onCreateViewHolder, and so init with its listeners, runs once for each row.
        return position
    }
}
