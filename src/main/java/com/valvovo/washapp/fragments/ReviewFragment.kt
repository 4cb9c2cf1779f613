/*
 * Shows an order review screen before payment: it fills the pickup and drop-off address and time
 * from the fragment arguments and lists the cart items read from Prefs. The arguments pick one of
 * three Prefs sources: a basket order response, a stored incomplete order, or a new order. A popup
 * list lets the user pick a preference whose id is kept in prefsId. Tapping continue builds a
 * request map and calls the laundry view model, and the createOrderMutableLiveData observer then
 * opens PaymentFragment with the returned id, amount and credits.
 */
package com.valvovo.washapp.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valvovo.washapp.R
import com.valvovo.washapp.adapters.AddedToCartAdapter
import com.valvovo.washapp.model.MapData
import com.valvovo.washapp.model.OrderData
import com.valvovo.washapp.model.OrderItem
import com.valvovo.washapp.model.OrderResponeLaundry
import com.valvovo.washapp.model.PojoOrderDetails
import com.valvovo.washapp.model.PojoPreference
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.CommonViewModel
import com.valvovo.washapp.viewModels.LaundryViewModel
import java.util.Collections

/**
 * Implements View.OnClickListener itself, so every clickable view registered in onActivityCreated
 * is routed through the single onClick dispatcher.
 */
class ReviewFragment : BaseFragment(), View.OnClickListener {
    override fun setLayoutToInsert(): Int {
        return R.layout.fragment_review
    }

    private var commonViewModel: CommonViewModel = CommonViewModel()
    private lateinit var listPopupWindow: ListPopupWindow
    private var laundryViewModel: LaundryViewModel = LaundryViewModel()
    /**
     * Set to true only by editOrder just before the request, and reset by the observer, so only a
     * response that follows a tap leads to the payment screen.
     */
    private var isClicked:Boolean = false
    /**
     * Filled together with positionsArray in the same order, so index i in the popup refers to the
     * same preference in both lists.
     */
    private var positionsArrayMain = ArrayList<PojoPreference>()
   /**
    * Stays 0 until a preference is picked from the popup, and is sent as preferrence_id either
    * way.
    */
   private var prefsId=0
    /**
     * True only on the basket path, and handed to AddedToCartAdapter along with both lists.
     */
    private var change = false
    private val arrayListAddToCart = ArrayList<Product>()
    /**
     * Holds OrderItem rows for the basket path, while arrayListAddToCart holds Product or
     * stored-order items for the other paths.
     */
    private var arrayList2 = ArrayList<OrderItem>()
    private var positionsArray=ArrayList<String>()
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.btnContinueAndPay ->{
                editOrder()
            }
            R.id.ivBackArrowReview ->{
                activity!!.onBackPressed()
            }
            R.id.rlAddedToCartReview ->{
                // Each tap swaps between the two states: list shown with the drop-down arrow, or
                // list hidden with the up arrow.
                if(view!!.findViewById<RecyclerView>(R.id.rvAddedToCartReview).visibility==View.GONE ){
                    view!!.findViewById<RecyclerView>(R.id.rvAddedToCartReview).visibility=View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.ivUpArrowReview).visibility=View.GONE
                    view!!.findViewById<ImageView>(R.id.ivDropDownReview).visibility=View.VISIBLE
                }else {
                    view!!.findViewById<RecyclerView>(R.id.rvAddedToCartReview).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.ivUpArrowReview).visibility=View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.ivDropDownReview).visibility=View.GONE
                }
            }
            R.id.etPrefrence->{
                // A new popup is built on every tap from the current positionsArray, which also
                // sets the lateinit listPopupWindow before show() is called.
                listPopUp(positionsArray,view!!.findViewById<EditText>(R.id.etPrefrence))
                listPopupWindow.show()
            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ImageView>(R.id.ivBackArrowReview).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btnContinueAndPay).setOnClickListener(this)
        view!!.findViewById<EditText>(R.id.etPrefrence).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.rlAddedToCartReview).setOnClickListener(this)

        val pickUpAddressTextView: TextView = view!!.findViewById<TextView>(R.id.tvPickUpAddress)
        val dropOffAddressTextView: TextView = view!!.findViewById<TextView>(R.id.tvDropOffAddress)
        val pickUpTimeTextView: TextView = view!!.findViewById<TextView>(R.id.tvPickUpTime)
        val dropOffTimeTextView: TextView = view!!.findViewById<TextView>(R.id.tvDropOffTime)

        // Incomplete orders store full timestamps, so each one is reformatted to day and short
        // month and joined with its separate time slot string.
        if (arguments != null && arguments!!.get("isFrom") == "ReviewInComplete") {
            Log.i("isFrom", "" + arguments!!.get("isFrom"))

            pickUpAddressTextView.text = arguments!!.getString("pickupAddress")
            dropOffAddressTextView.text = arguments!!.getString("deliveryAddress")
            Log.i("deliveryDate", "" + arguments!!.getString("deliveryDate"))

            // The !! throws if deliveryDate or pickupDate is missing from the arguments.
            view!!.findViewById<TextView>(R.id.tvDropOffTime).text =
                "${CommonFunctions.formatDate(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "dd-MMM",
                    arguments!!.getString("deliveryDate")!!
                )}, ${arguments!!.getString("TimeDrop")}"

            view!!.findViewById<TextView>(R.id.tvPickUpTime).text =
                "${CommonFunctions.formatDate(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "dd-MMM",
                    arguments!!.getString("pickupDate")!!
                )}, ${arguments!!.getString("TimePick")}"
        } else {
            Log.i("Address", "in else")
            // This branch also dereferences arguments with !!, so it expects arguments to be set,
            // and it shows the date strings unformatted.
            pickUpAddressTextView.text = arguments!!.getString("pickupAddress")
            dropOffAddressTextView.text = arguments!!.getString("deliveryAddress")
            pickUpTimeTextView.text = arguments!!.getString("pickupDate")
            dropOffTimeTextView.text = arguments!!.getString("deliveryDate")

        }

        // Replaces the instances created at field declaration with fragment-scoped ones; the
        // observers below attach to these.
        laundryViewModel = ViewModelProviders.of(this).get(LaundryViewModel::class.java)
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)

            // Both lists are cleared and refilled on each emission so their indexes stay aligned
            // for the popup.
            commonViewModel.getPrefernces().observe(this, Observer { t->
                positionsArrayMain.clear()
                positionsArray.clear()
                positionsArrayMain.addAll(t)
                for(data in t){
                    positionsArray.add(data.preferrence)
                }

            })
            // Starts the preference fetch; the result reaches the UI only through the observer
            // registered above.
            commonViewModel.preferences(activity!!)

        // The response object supplies the id, amount and credits that are passed on to
        // PaymentFragment.
        laundryViewModel.createOrderMutableLiveData.observe(this, Observer {
                if (isClicked) {
                    isClicked = false
                    var isFromBasket = false
                    if (arguments != null) {
                        if (arguments!!.containsKey("isFromBasket")) {
                            if (arguments!!.getBoolean("isFromBasket"))
                                isFromBasket = true
                        }
                    }
                    val bundle = Bundle()
                    bundle.putBoolean("isFromBasket", isFromBasket)
                    bundle.putInt("id", it.id)
                    bundle.putString("amount", it.amount.toString())
                    bundle.putInt("credits", it.credits)
                    val fragment = PaymentFragment()
                    fragment.arguments = bundle
                    CommonMethods.replaceFragmentWithBackStack(
                        fragmentManager!!,
                        fragment
                    )

                }
        })


        // The basket flag is checked first, so a basket order takes this branch even if an
        // incomplete-order key is also present.
        if (arguments != null && arguments!!.containsKey("isFromBasket") && arguments!!.getBoolean(
                "isFromBasket"
            )
        ) {
            change = true
            var orderData = Prefs.with(context).getObject(
                "New_User_Order_Response",
                OrderResponeLaundry::class.java
            )
            arrayList2.clear()
            arrayList2.addAll(orderData.order_items)
            // The comparison ignores case, so "apple" sorts before "Banana".
            Collections.sort(arrayList2, Comparator { o1, o2 ->
                o1.product_name.compareTo(
                    o2.product_name,
                    true
                )
            })
            view!!.findViewById<RecyclerView>(R.id.rvAddedToCartReview).adapter =
                AddedToCartAdapter(arrayList2,arrayListAddToCart, activity!!,change,0)
            // The count shown is the number of order lines, not the sum of their quantities.
            view!!.findViewById<TextView>(R.id.tvAddedNo).text = arrayList2.size.toString()
        } else if (arguments != null && (arguments!!.getString("isFrom") == "ReviewInComplete" || arguments!!.getString("From") == "isFromInComplete")) {

            var dataOrder = Prefs.with(context).getObject(
                "Complete_Order",
                PojoOrderDetails::class.java
            )

            Log.i("DATASS", "${Gson().toJson(dataOrder)}")
            change = false
            arrayListAddToCart.clear()
            arrayListAddToCart.addAll(dataOrder.order_items)
            Collections.sort(arrayListAddToCart, Comparator { o1, o2 ->
                o1.product_name.compareTo(
                    o2.product_name,
                    true
                )
            })
            view!!.findViewById<RecyclerView>(R.id.rvAddedToCartReview).adapter =
                AddedToCartAdapter(arrayList2,arrayListAddToCart, activity!!,change,1)
            view!!.findViewById<TextView>(R.id.tvAddedNo).text = dataOrder.order_items.size.toString()
        } else {
            change = false
            var orderData =
                Prefs.with(context).getObject("OrderDataWashNew", OrderData::class.java)
            arrayListAddToCart.clear()
            // Only the values of the product map are listed, and the !! throws if the stored order
            // has no product map.
            arrayListAddToCart.addAll(orderData.product!!.values)
            Collections.sort(arrayListAddToCart, Comparator { o1, o2 ->
                o1.name.compareTo(
                    o2.name,
                    true
                )
            })
            view!!.findViewById<RecyclerView>(R.id.rvAddedToCartReview).adapter =
                AddedToCartAdapter(arrayList2,arrayListAddToCart, activity!!,change,0)
            view!!.findViewById<TextView>(R.id.tvAddedNo).text = arrayListAddToCart.size.toString()
        }


        // The layout manager is set once after whichever adapter the branches chose.
        view!!.findViewById<RecyclerView>(R.id.rvAddedToCartReview).layoutManager =
            LinearLayoutManager(activity)

    }
    /**
     * Builds the request body and sends it; the reply is handled by the createOrderMutableLiveData
     * observer in onActivityCreated.
     */
    private fun editOrder(){
        var dataMap:HashMap<String,Any> = HashMap()
        // Only the isFrom key selects this branch, so an order opened with From = isFromInComplete
        // takes the stored-map branch below.
        if (arguments != null && arguments!!.getString("isFrom") =="ReviewInComplete") {
            Log.i("REVIEW","IN")
        var dataOrder =  Prefs.with(context).getObject("Complete_Order",PojoOrderDetails::class.java)
            dataMap["pickup_date"]=dataOrder.pickup_date
            dataMap["drop_off_date"]=dataOrder.drop_off_date
            dataMap["pickup_time_slot"]=dataOrder.pickup_time_slot
            dataMap["drop_off_time_slot"]=dataOrder.drop_off_time_slot
            dataMap["pickup_address"]=dataOrder.pickup_address
            dataMap["dropoff_address"]=dataOrder.dropoff_address
            dataMap["pickup_address_id"]=dataOrder.pickup_address_id
            dataMap["drop_off_address_id"]=dataOrder.drop_off_address_id
            dataMap["preferrence_id"]=prefsId
            dataMap["special_note"]=view!!.findViewById<EditText>(R.id.etSpecialNote).text.toString()
            dataMap["order_id"]=dataOrder.id
            dataMap["laundry_id"]=dataOrder.laundry_id
            dataMap["status"]=dataOrder.status
            var listOfData = ArrayList<HashMap<String,Any>>()
            // Each order item becomes a map with four keys: product id, quantity, regular price
            // and urgent price.
            for(data in dataOrder.order_items){
                var subDataMap:HashMap<String,Any> = HashMap()
                subDataMap["product_id"]=data.product_id
                subDataMap["quantity"]=data.quantity
                subDataMap["regular_price"]=data.regular_price
                subDataMap["urgent_price"]=data.urgent_price
                listOfData.add(subDataMap)
            }
            dataMap["order_items"]=listOfData
        }
        else{
            Log.i("REVIEW","OUT")
            // Starts from the map saved in Prefs under dataMapOrder123 and adds the chosen
            // preference and the note on top of it.
            dataMap= Prefs.with(activity).getObject(
                "dataMapOrder123",
                MapData::class.java
            ).map
            Log.i("Review","${dataMap}")
        dataMap["preferrence_id"]=prefsId
        dataMap["special_note"]=view!!.findViewById<EditText>(R.id.etSpecialNote).text.toString()
        }
        // Must be set before the call so that the resulting LiveData update is treated as a reply
        // to this tap.
        isClicked = true
        // Basket orders go to editBasketOrder and all other orders go to editOrder, both with the
        // same map.
        if (arguments != null && arguments!!.containsKey("isFromBasket") && arguments!!.getBoolean(
                "isFromBasket"
            )) {
            laundryViewModel.editBasketOrder(activity!!, dataMap)
        } else {
            laundryViewModel.editOrder(activity!!, dataMap)
        }
    }
    /**
     * The item click reads positionsArray and positionsArrayMain directly rather than arrayList,
     * so it matches the adapter only when positionsArray is the list passed in, as it is in
     * onClick.
     */
    fun listPopUp(arrayList: ArrayList<String>,view: TextView) {
        listPopupWindow = ListPopupWindow(activity!!)
        val adapter = ArrayAdapter<String>(
            activity!!,
            R.layout.item_popup_list,
            arrayList
        )
        listPopupWindow!!.setAdapter(adapter)
        listPopupWindow!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(arg0: AdapterView<*>?, arg1: View?, pos: Int, id: Long) {
              view.text = positionsArray.get(pos)
                // The preference id comes from the parallel list at the same index as the text
                // shown.
                prefsId=positionsArrayMain.get(pos).id
                listPopupWindow.dismiss()
            }
        })
        // Modal mode makes the popup take touches until an item is chosen or it is dismissed, and
        // it is anchored below the tapped field.
        listPopupWindow!!.setModal(true)
        listPopupWindow!!.setAnchorView(view)
    }

}
