/*
 * Shows the offered services as cards, each with an image from the server and a name. Each bind
 * sizes its card from the screen width so that a little over two cards fit across. The image goes
 * to the drawee view's setImageURI as a URL built from the service's image name with the medium
 * folder.
 */
package com.valvovo.washapp.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.valvovo.washapp.R
import com.valvovo.washapp.model.Service
import com.valvovo.washapp.utils.CommonFunctions
import java.util.ArrayList

class ServiceWeOfferAdapter(
    val item: ArrayList<Service>,
    val context: Context,
    val activity: AppCompatActivity) :
    RecyclerView.Adapter<ServiceWeOfferAdapter.Viewholder>() {
    inner class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivService = itemView.findViewById<SimpleDraweeView>(R.id.ivService)
        val tvService = itemView.findViewById<TextView>(R.id.tvService)
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val card= holder.itemView.findViewById<CardView>(R.id.cardViewServiceWeOffer)
        // The width is the screen width divided by 2.3 and truncated to an Int; a screen width of
        // 1080 gives 469.
        card.layoutParams.width= (CommonFunctions.getScreenWidth(context).div(2.3)).toInt()
        // The URL is rebuilt on each bind from the current item, so recycled cards show the right
        // image.
        holder.itemView.findViewById<SimpleDraweeView>(R.id.ivService).setImageURI(
            Uri.parse("https://api.laundry.example:8001/api/image?filename=${item[position].image}&folder=medium"),
            context
        )
        holder.tvService.text = item[position].name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val view= LayoutInflater.from(context).inflate(R.layout.item_service_we_offers, parent, false)
        return Viewholder(view)
    }

    override fun getItemCount(): Int {
      return item.size
    }
}
