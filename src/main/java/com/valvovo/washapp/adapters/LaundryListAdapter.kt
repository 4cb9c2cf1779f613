/*
 * Lists laundries with name, rating, category names, logo and badge, and handles a tap on a shop
 * card in one of two ways chosen by orderID. With orderID -1 it opens SelectItemsFragment for that
 * shop. Otherwise it rebuilds the items of the stored order into a request map and asks the
 * LaundryViewModel to edit the existing order against the tapped laundry. The owning
 * LaundryListFragment has isClicked set just before that request.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.valvovo.washapp.R
import com.valvovo.washapp.fragments.LaundryListFragment
import com.valvovo.washapp.fragments.SelectItemsFragment
import com.valvovo.washapp.model.LaundryList
import com.valvovo.washapp.model.OrderData
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.LaundryViewModel
import kotlinx.android.synthetic.main.item_laundry_listing.view.*
import java.util.ArrayList
import java.util.HashMap

class LaundryListAdapter(
    val item: List<LaundryList>,
    val context: Context,
    val activity: AppCompatActivity,
    val orderID: Int,
    val model: LaundryViewModel,
    private var laundryListFragment: LaundryListFragment
):
    RecyclerView.Adapter<LaundryListAdapter.Viewholder>() {
    /**
     * One fragment instance serves every row, and each tap overwrites its arguments before it is
     * shown.
     */
    var selectItemsFragment = SelectItemsFragment()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_laundry_listing, parent, false)
        val viewholder = Viewholder(view)
        viewholder.init()
        return viewholder
    }

    override fun getItemCount(): Int {
        return item.size
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {

        holder.itemView.tvShopName.setText(item[position].name)
        // Category names are joined with a comma and a space, so Wash then Iron gives "Wash,
        // Iron". Null categories leave the text empty.
        var desc = ""
        if(item[position].categories !=null)
        for (item in item[position].categories!!){
            if(desc == "")
               desc = item.name
            else
                desc = desc+", "+item.name
        }
        holder.itemView.ratingBar.rating = item[position].rating
        holder.itemView.tvDescription.setText(desc)
        Log.i("Image","https://media.laundry.example:8001/api/image?filename="+ item[position].logo)
        if (!item[position].logo.isNullOrEmpty())
            Glide.with(context).load("https://media.laundry.example:8001/api/image?filename="+item[position].logo).into(holder.itemView.ivImage)
        else
            Glide.with(context).load(R.drawable.app_logo_placeholder).centerCrop().into(holder.itemView.ivImage)

        // A missing badge still calls setImageURI, with an empty Uri, so every bind sets the badge
        // view.
        if(item[position].badge != null)  holder.itemView.ivbadge.setImageURI(Uri.parse("https://media.laundry.example:8001/api/image?filename="+item[position].badge),context)
            else
            holder.itemView.ivbadge.setImageURI(Uri.parse(""),context)


    }

    inner class Viewholder(itemview : View) : RecyclerView.ViewHolder(itemview){

        fun init(){

            itemView.cardViewShop.setOnClickListener {

                // -1 marks a new order: the tapped shop goes to the item picker as JSON under
                // ShopName, with its id under ShopID.
                if(orderID ==-1) {
                    var bundle = Bundle()
                    bundle.putString("ShopName", Gson().toJson(item[adapterPosition]))
                    bundle.putInt("ShopID", item[adapterPosition].id)
                    selectItemsFragment.arguments = bundle
                    val supportFragmentManager = activity.supportFragmentManager
                    CommonMethods.replaceFragmentWithBackStack(supportFragmentManager,selectItemsFragment)
                }
                else
                {

                    var map = HashMap<String,Any>()
                    map.put("order_id",orderID)
                    map.put("laundry_id",item[adapterPosition].id)
                    // The tapped laundry id is stored under Laundry_id in Prefs as well as sent in
                    // the map.
                    Prefs.with(context).save("Laundry_id",item[adapterPosition].id)
                    // The items come from the order saved as OrderDataWashNew, and its product map
                    // must be non-null or the loop throws.
                    val orderData = Prefs.with(context).getObject("OrderDataWashNew",OrderData::class.java)
                    var list = ArrayList<HashMap<String,Any?>>()
                    for (item in orderData.product!!.values )
                    {
                        // Each product becomes one entry holding its id, quantity and both prices,
                        // with nullable values allowed.
                        var orderItem = HashMap<String,Any?>()
                        orderItem.put("product_id",item.id)
                        orderItem.put("quantity",item.quantity)
                        orderItem.put("regular_price",item.regular_price)
                        orderItem.put("urgent_price",item.urgent_price)
                        list.add(orderItem)
                        Log.i("Price","regular "+item.regular_price)
                        Log.i("Price","urgent "+item.urgent_price)
                    }
                    map.put("order_items",list)
                    laundryListFragment.isClicked = true
                    model.editBasketOrder(activity ,map )
                }

            }




        }

    }

}
