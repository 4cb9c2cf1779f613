/*
 * Shows the saved addresses as a list in which each row has edit and delete actions. Click
 * listeners are attached once per holder in init, and onBindViewHolder fills each row's text and
 * styling from items by position. Edit turns the row's Address into JSON with Gson and opens
 * AfterSignupAddressDefaultActivity with isFromAddress set to true. Delete first asks for
 * confirmation through logoutDialog. On Yes, deleteAccount calls deleteAddress and, if the call
 * succeeds, removes the entry from the shared items list in place and redraws the list.
 */
package com.valvovo.washapp.adapters

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valvovo.washapp.R
import com.valvovo.washapp.activities.AfterSignupAddressDefaultActivity
import com.valvovo.washapp.model.Address
import com.valvovo.washapp.model.EditProfile
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.jalvivio.myeve.retrofit.RestClient
import kotlinx.android.synthetic.main.item_address.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressAdapter(val items: MutableList<Address>, val context: Context) : RecyclerView.Adapter<AddressAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewLayout = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false)
        // Listeners are attached here, once per holder, rather than on every bind. They read
        // adapterPosition when the tap happens, so they act on whichever row the holder shows at
        // that moment.
        return ViewHolder(viewLayout).apply {
            init()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.tvHome.text = items[position].title
        holder.itemView.tvDelete.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        holder.itemView.tvEdit.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // Edit disables itself on a tap, so a reused holder takes taps again.
        holder.itemView.tvEdit.isEnabled = true
        // The fields are joined with ", " in a fixed order: flat, building, street address, city,
        // postal code. For example: "4, Oak House, High St, Leeds, LS1 1AA".
        holder.itemView.tvAddress.text = items[position].flat_no + ", " + items[position].building_name + ", " + items[position].address + ", " + items[position].city + ", " + items[position].postal_code
        // The default address (is_default == 1) hides delete. Both branches set colours and
        // visibility because holders are reused across rows.
        if (items[position].is_default == 1) {
            holder.itemView.tvHome.setTextColor(ContextCompat.getColor(context, R.color.textColor))
            holder.itemView.tvAddress.setTextColor(ContextCompat.getColor(context, R.color.textColor))
            holder.itemView.tvDelete.visibility = View.GONE

        } else {
            holder.itemView.tvHome.setTextColor(ContextCompat.getColor(context, R.color.darkBlack))
            holder.itemView.tvAddress.setTextColor(ContextCompat.getColor(context, R.color.lightBlack))
            holder.itemView.tvDelete.visibility = View.VISIBLE

        }
    }


    inner class ViewHolder(itemsView: View) : RecyclerView.ViewHolder(itemsView) {

        fun init() {
            itemView.tvDelete.setOnClickListener {
                // The position is captured at tap time and carried through the dialog to
                // deleteAccount.
                logoutDialog("Are you sure you want to delete this address?", adapterPosition)
            }
            itemView.tvEdit.setOnClickListener {
                // While disabled, further taps on this row do nothing until it is bound again.
                itemView.tvEdit.isEnabled = false;
                context.startActivity(Intent(context, AfterSignupAddressDefaultActivity::class.java).putExtra("isFromAddress", true).putExtra("data", Gson().toJson(items[adapterPosition])))

            }
        }
    }

    /**
     * Only "Yes" acts, by starting the delete for the given position. "No" just closes the dialog.
     */
    internal fun logoutDialog(messae: String, adapterPosition: Int) {
        val builder = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        builder.setMessage(messae)
        builder.setPositiveButton("Yes") { dialog, id -> deleteAccount(adapterPosition) }
        builder.setNegativeButton(
                "No"
        ) { dialog, id -> dialog.cancel() }
        // The dialog is non-cancelable, so back presses and outside touches cannot close it. The
        // user has to pick one of the two buttons.
        builder.setCancelable(false)
        builder.show()

    }

    /**
     * The same position indexes items for the request's id and later for removeAt. The progress
     * shown here is dismissed in both callbacks.
     */
    private fun deleteAccount(position: Int) {
        CommonFunctions.showProgress(context)

        val service = RestClient.getModalApiService()
        // The token comes from Prefs under "user_token". The request runs asynchronously, and one
        // of the callbacks below fires when it finishes.
        service.deleteAddress(Prefs.with(context).getString("user_token", ""), items[position].id).enqueue(object : Callback<EditProfile> {
            override fun onResponse(call: Call<EditProfile>, response: Response<EditProfile>) {
                CommonFunctions.dismissProgress()
                if (response.isSuccessful) {
                    items.removeAt(position)
                    // A full refresh rebinds every row, so the remaining rows pick up their new
                    // positions.
                    notifyDataSetChanged()
                } else {
                    // On a non-success status, items stays unchanged and the error body and code
                    // go to handleError.
                    CommonFunctions.handleError(context, response.errorBody(), response.code())
                }

            }

            override fun onFailure(call: Call<EditProfile>, t: Throwable) {
                CommonFunctions.dismissProgress()
                // On a network-level failure, the list is kept as it is and the throwable's
                // message goes to handelInternet.
                CommonFunctions.handelInternet(context,t.message)

            }

        })

    }
}
