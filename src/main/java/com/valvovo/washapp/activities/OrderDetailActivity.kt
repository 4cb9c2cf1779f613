/*
 * Shows one laundry order and lets the user act on it according to its status and payment. On
 * creation it reads the order id from the launching intent and asks LaundryViewModel to load that
 * order. All views are filled inside the observer of orderDetailsMutableLiveData. That observer
 * also stores the order in orderDetails and the formatted pickup and drop-off strings, which the
 * bottom button's handler reads later. Cancelling from the popup menu and dismissing the review
 * dialog both start a fresh load, so the same observer runs again and redraws the whole screen.
 */
package com.valvovo.washapp.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.valvovo.washapp.R
import com.valvovo.washapp.adapters.OrderDetailProductAdapter
import com.valvovo.washapp.dialog.ReviewDialog
import com.valvovo.washapp.model.PojoOrderDetails
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.LaundryViewModel

import kotlinx.android.synthetic.main.fragment_view_order.*

class OrderDetailActivity : AppCompatActivity() {
    // Replaced in intialize by the instance ViewModelProviders scopes to this activity, so the
    // observers and every later orderDetails or cancelOrder call go through that shared instance.
    private var laundryViewModel = LaundryViewModel()
    // Holds the most recently delivered order; the button handler, confirmDialog and
    // showReviewDialog read it at click time, so they only see real data after the first load
    // arrives.
    var orderDetails=PojoOrderDetails()
    // Formatted as "dd-MMM, <drop-off slot>" by the observer and passed to the Review screen;
    // stays empty if formatting never succeeds.
    var DropOffTime=""
    // Same format for the pickup side, forwarded as the "PickUpTime" extra.
    var PickUptime=""
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the content lays out full screen behind the status bar with
        // stable insets.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_view_order)
        intialize()
    }

    // Registers both observers, starts the first load, then wires the back, menu and list-toggle
    // clicks.
    private fun intialize() {
        rvAddedToCart.layoutManager = LinearLayoutManager(this)
        laundryViewModel  = ViewModelProviders.of(this).get(LaundryViewModel::class.java)
        // Runs once per loaded order, including every reload after a cancel or review, so each
        // view is set again from scratch.
        laundryViewModel.orderDetailsMutableLiveData.observe(this, Observer {
            orderDetails=it
            Log.i("FromBasket",""+Gson().toJson(it.order_items))
            // A new adapter is built on each emission, so the list always reflects the current
            // order_items.
            rvAddedToCart.adapter= OrderDetailProductAdapter(it.order_items,this,it.service_type)
            // A null or empty laundry name means the order has no shop, and the fixed title
            // "Basket Order" is shown instead.
            if(it.laundry_name!=null && it.laundry_name.length>0) {
                tvShopName.text=it.laundry_name
            }else{
                tvShopName.text="Basket Order"
            }
            tvOrderNo.text= "Order #" + it.orderId
            // The paid amount from the payment record wins; an unpaid order shows the order's own
            // amount.
            tvPayedMoney.text="AED "+if(it.payment!=null)it.payment!!.amount else it.amount
            tvAddedNo.text=it.order_items.size.toString()
            tvPickUpAddress.text=it.pickup_address
            // The details card is hidden when there is no pickup address.
            if(it.pickup_address==null || it.pickup_address.length==0){
                cardViewDetails.visibility= View.GONE
            }else{
                cardViewDetails.visibility= View.VISIBLE
            }
            // A date that fails to parse is swallowed here, leaving the previous label text and
            // PickUptime unchanged (empty on the first load).
            try {
                tvPickUpTime.text=CommonFunctions.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd-MMM",it.pickup_date)+", "+it.pickup_time_slot
               PickUptime= CommonFunctions.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd-MMM",it.pickup_date)+", "+it.pickup_time_slot
            }catch (e:Exception){

            }
            tvDropOffAddress.text=it.dropoff_address
            try {
                tvDropOffTime.text=CommonFunctions.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd-MMM",it.drop_off_date)+", "+it.drop_off_time_slot
                DropOffTime= CommonFunctions.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd-MMM",it.drop_off_date)+", "+it.drop_off_time_slot
                Log.i("DROP",""+DropOffTime)
            }catch (e:Exception){

            }
            tvInstruction.text=it.special_note
            tvPref.text=it.preference
            // The notes section is shown if either field has text, and each row is then toggled on
            // its own; with a preference but no note, sa and llPre are visible and llSpe is gone.
            if((it.special_note!=null && it.special_note.length!=0) ||(it.preference!=null && it.preference.length!=0)) {
                sa.visibility=View.VISIBLE
                if(it.preference!=null && it.preference.length!=0){
                    llPre.visibility=View.VISIBLE
                }else{
                    llPre.visibility=View.GONE
                }
                if(it.special_note!=null && it.special_note.length!=0){
                    llSpe.visibility=View.VISIBLE
                }else{
                    llSpe.visibility=View.GONE
                }
            }else{
                sa.visibility=View.GONE
            }
            // With no payment record the pay button is shown; with one, the menu is hidden and the
            // method code maps to a label, and a code outside 1 to 5 leaves the label unchanged.
            if(it.payment==null){
                tvPaymentMethod.text="Payment InComplete"
                btnContinueAndPay.visibility= View.VISIBLE
            }else{
                ivMenu.visibility= View.GONE
                btnContinueAndPay.visibility= View.INVISIBLE
                when(it.payment!!.payment_method){
                    1->tvPaymentMethod.text="Paid Via Cash"
                    2->tvPaymentMethod.text="Paid Via Card"
                    3->tvPaymentMethod.text="Paid Via Credits"
                    4->tvPaymentMethod.text="Paid Via Cash and Credits"
                    5->tvPaymentMethod.text="Paid Via Card and Credits"
                }
            }
            // Joins categories with ", ", so ["Wash","Iron"] becomes "Wash, Iron"; an empty list
            // leaves the label empty.
            try {
                var Service =""
                for (x in it.categories)
                {
                    if(Service.equals(""))
                    {
                        Service=x
                    }
                    else
                    {
                        Service+=", $x"
                    }
                }
                tvService.text=Service
            }catch (e:Exception){
            }
            // Each status code picks the badge text and background; among codes 0 to 9, only
            // status 0 without a payment leaves the cancel menu visible.
            when(it.status){
                0->{
                    tvStatus.background= ContextCompat.getDrawable(this, R.drawable.txt_new_order_background)
                    tvStatus.text="Hold"
                    if(it.payment==null){
                        ivMenu.visibility= View.VISIBLE
                    }else{
                        ivMenu.visibility= View.GONE
                    }
                }
                1->{//Order Canceled
                    // This exact label is what the click handler below checks to recognise a
                    // cancelled order.
                    btnContinueAndPay.visibility= View.VISIBLE
                    btnContinueAndPay.text="Order Cancelled"
                    tvStatus.background= ContextCompat.getDrawable(this, R.drawable.cancel_status)
                    tvStatus.text="Cancelled"
                    ivMenu.visibility= View.GONE
                }
                2->{//Order Failed
                    tvStatus.background= ContextCompat.getDrawable(this, R.drawable.txt_new_order_background)
                    tvStatus.text="Failed"
                    ivMenu.visibility= View.GONE
                }
                3->{// Receive the good
                    tvStatus.background= ContextCompat.getDrawable(this, R.drawable.txt_new_order_background)
                    tvStatus.text="Receive the goods"
                    ivMenu.visibility= View.GONE

                }
                4->{//Processing
                    tvStatus.background= ContextCompat.getDrawable(this, R.drawable.txt_new_order_background)
                    tvStatus.text="Processing"
                    ivMenu.visibility= View.GONE
                }
                5->{// Ready to pickup
                    tvStatus.background= ContextCompat.getDrawable(this, R.drawable.txt_new_order_background)
                    tvStatus.text="Ready to pick"
                    ivMenu.visibility= View.GONE
                }
                6->{ //Driver Pick
                    tvStatus.background= ContextCompat.getDrawable(this, R.drawable.txt_new_order_background)
                    tvStatus.text="Driver picked"
                    ivMenu.visibility= View.GONE
                }
                7->{
                    tvStatus.background= ContextCompat.getDrawable(this, R.drawable.txt_new_order_background)
                    ivMenu.visibility= View.GONE
                    tvStatus.text="Delivered"
                }
                8->{
                    tvStatus.background= ContextCompat.getDrawable(this, R.drawable.txt_new_order_background)
                    ivMenu.visibility= View.GONE
                    btnContinueAndPay.visibility= View.VISIBLE
                    // Status 8 is the only case that shows "Rate order", which leads the click
                    // handler to the review dialog while is_rated is 0.
                    btnContinueAndPay.text="Rate order"
                    tvStatus.text="Completed"
                }
                9->{
                    tvStatus.background= ContextCompat.getDrawable(this, R.drawable.txt_new_order_background)
                    ivMenu.visibility= View.GONE
                    btnContinueAndPay.visibility= View.VISIBLE
                    btnContinueAndPay.text="Order Rated"
                    tvStatus.text="Completed"
                }
            }
            // Any rated order gets the "Order Rated" label, overriding whatever the status branch
            // set.
            if(orderDetails.is_rated>=1){
                btnContinueAndPay.visibility= View.VISIBLE
                btnContinueAndPay.text="Order Rated"
            }
            // Reattached on each emission; every check reads orderDetails at click time rather
            // than the values captured here.
            btnContinueAndPay.setOnClickListener {
                if(btnContinueAndPay.text.toString()=="Order Cancelled"){
                    Toast.makeText(this,"Order cancelled",Toast.LENGTH_LONG).show()
                }else {
                    // A completed (8) order that is not yet rated opens the in-place review
                    // dialog.
                    if(orderDetails.status!=null && orderDetails.status==8 && orderDetails.is_rated!=null && orderDetails.is_rated==0){
                        showReviewDialog()
                    }else {
                        // Status 0 without a pickup slot goes to PickAndDelivery, the else branch
                        // below. Otherwise, an order with a preferrence_id, and either a nonzero
                        // status or a note, opens Payment only if it is status 0 and unpaid. Any
                        // other order goes to Review. For example, status 0 with a slot but a null
                        // note goes to Review.
                        if ((orderDetails.status == 0 && orderDetails.pickup_time_slot != null) || orderDetails.status != 0) {
                            if ((orderDetails.status != 0 || orderDetails.special_note != null) && orderDetails.preferrence_id != null) {
                                if (orderDetails.status == 0 && orderDetails.payment == null) {
                                    startActivity(
                                            Intent(
                                                    this,
                                                    CommonActivity::class.java
                                            ).putExtra("id", orderDetails.id)
                                                    .putExtra("amount", orderDetails.amount)
                                                    .putExtra("GOTO", "Payment")
                                    )

                                }
                            } else {
                                // Review receives the raw dates, the raw slots and the formatted
                                // PickUptime/DropOffTime strings built by the observer.
                                startActivity(
                                        Intent(
                                                this,
                                                CommonActivity::class.java
                                        ).putExtra("id", orderDetails.id)
                                                .putExtra("GOTO", "Review")
                                                .putExtra("pickupAddress", orderDetails.pickup_address)
                                                .putExtra("deliveryAddress", orderDetails.dropoff_address)
                                                .putExtra("pickupDate", orderDetails.pickup_date)
                                                .putExtra("deliveryDate", orderDetails.drop_off_date)
                                                .putExtra("PickUpTime",PickUptime)
                                                .putExtra("DropOffTime",DropOffTime)
                                                .putExtra("TimePick",orderDetails.pickup_time_slot)
                                                .putExtra("TimeDrop",orderDetails.drop_off_time_slot)
                                )
                                Log.i("TIMESS",""+orderDetails.pickup_time_slot)
                            }
                        } else {
                            startActivity(
                                Intent(
                                    this,
                                    CommonActivity::class.java
                                ).putExtra("id", orderDetails.id)
                                    .putExtra("GOTO", "PickAndDelivery")
                            )
                            // The whole order is also stored under the key "Complete_Order" when
                            // the user is sent to scheduling.
                            Prefs.with(this).save("Complete_Order",orderDetails)
                            Log.i("Order_item",""+Gson().toJson(orderDetails.order_items))
                        }
                    }
                }

            }
        })
        // A cancel result triggers a reload of the same order, so the observer redraws it with its
        // new status.
        laundryViewModel.cancelOrderLiveData.observe(this, Observer {
            laundryViewModel.orderDetails(
                this,
                intent.getIntExtra("id", 0)
            )
        })
        // A missing "id" extra falls back to 0, and that value is passed through to the load
        // unchanged.
        laundryViewModel.orderDetails(this, intent.getIntExtra("id", 0))
        ivBackArrow.setOnClickListener {
            onBackPressed()
        }
        ivMenu.setOnClickListener {
            // The menu is rebuilt on every tap; only item1 reacts, by opening the cancel
            // confirmation, and returning true consumes the click.
            var popupMenu = PopupMenu(this, ivMenu)
            popupMenu.menuInflater.inflate(R.menu.order_details_menu, popupMenu.menu)
            popupMenu.show()
            popupMenu.setOnMenuItemClickListener { item ->
                if(item.itemId==R.id.item1){
                    confirmDialog()
                }
                true
            }
        }
        // Toggles the item list, swapping the up and down arrows to match its visibility.
        rlAddedToCart.setOnClickListener {
            if(rvAddedToCart.visibility == View.GONE){
                rvAddedToCart.visibility = View.VISIBLE
                ivUpArrowReview.visibility = View.GONE
                ivDropDownReview.visibility = View.VISIBLE
            }else{
                rvAddedToCart.visibility = View.GONE
                ivUpArrowReview.visibility = View.VISIBLE
                ivDropDownReview.visibility = View.GONE
            }
        }
    }
    // Asks before cancelling; YES sends orderDetails.id, which must be non-null and so needs a
    // loaded order, and the result comes back through cancelOrderLiveData.
    fun confirmDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Cancel Order")
        builder.setMessage("Do you really want to cancel the order?")
        builder.setPositiveButton("YES") { _, _ ->
            laundryViewModel.cancelOrder(this,orderDetails.id!!)

        }
        builder.setNegativeButton("No") { di, id ->
            di.dismiss()
        }

        val alertDialog = builder.create()
        // The colours are set in the show listener because the dialog's buttons are only reachable
        // once the dialog is being shown.
        alertDialog.setOnShowListener {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.drakBlue))
            alertDialog.getButton(AlertDialog. BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.drakBlue))
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(resources.getColor(R.color.drakBlue))
        }
        alertDialog.show()
    }

    // Opens the review dialog for the loaded order, which needs a non-null id, and reloads the
    // order when it is dismissed so the rated state is shown.
    fun showReviewDialog() {
        val reviewDialog = ReviewDialog(
            this,
            orderDetails.id!!,
                orderDetails.laundry_name,
                orderDetails.orderId
        )
        reviewDialog.setOnDismissListener {
            laundryViewModel.orderDetails(
                this,
                intent.getIntExtra("id", 0)
            )
        }

        reviewDialog.show()
    }
    // When opened with isFrom "PushThroughSplash", back starts MainActivity and finishes this
    // screen instead of the default back behaviour.
    override fun onBackPressed() {
       if(intent.getStringExtra("isFrom")=="PushThroughSplash"){
           startActivity(
               Intent(
                   this,
                   MainActivity::class.java
               )
           )
           finish()
       }else{
           super.onBackPressed()
       }
    }
}
