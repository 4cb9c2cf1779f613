/*
 * Collects pickup and drop-off dates, time slots and addresses for an existing laundry order,
 * sends the edited order, and then opens a review screen. onActivityCreated builds two horizontal
 * date strips and registers LiveData observers that fill the time-slot and address lists. It also
 * picks one of three item sources from the fragment arguments: a basket, an incomplete order, or a
 * fresh cart stored in Prefs. onClick checks the four text fields, saves them, and calls
 * editOrder, which builds a request map and sets isClicked so that the order-response observer
 * navigates only after a submit. Chosen addresses are also written to Prefs under PICKADD/DROPADD,
 * and both editOrder and the review navigation read those keys back in preference to the in-memory
 * fields.
 */
package com.valvovo.washapp.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.valvovo.washapp.R
import com.valvovo.washapp.activities.AfterSignupAddressDefaultActivity
import com.valvovo.washapp.adapters.AddedToCartAdapter
import com.valvovo.washapp.adapters.CalenderAdapter
import com.valvovo.washapp.model.Address
import com.valvovo.washapp.model.Calender
import com.valvovo.washapp.model.MapData
import com.valvovo.washapp.model.OrderData
import com.valvovo.washapp.model.OrderItem
import com.valvovo.washapp.model.OrderResponeLaundry
import com.valvovo.washapp.model.PojoOrderDetails
import com.valvovo.washapp.model.PojoTimeSlot
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.model.User
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.utils.MarginItemDecoration
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.utils.RecyclerItemClickListener
import com.valvovo.washapp.viewModels.CommonViewModel
import com.valvovo.washapp.viewModels.LaundryViewModel

import kotlinx.android.synthetic.main.fragment_pick_and_delivery.*

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

/**
 * Every view registered at the end of onActivityCreated sends its clicks through the single
 * when-switch in onClick.
 */
class PickAndDeliveryFragment : BaseFragment(), View.OnClickListener {

    override fun setLayoutToInsert(): Int = R.layout.fragment_pick_and_delivery

    /**
     * Pickup date cells, built once from offset 0 in onActivityCreated.
     */
    private val arrayListCalender = ArrayList<Calender>()
    /**
     * Drop-off date cells, cleared and rebuilt by setDeliveryCalenderAdapter each time the pickup
     * date changes.
     */
    private val arrayListCalenderDrop = ArrayList<Calender>()
    private var pickupCalenderAdapter: CalenderAdapter? = null
    private var deliveryCalenderAdapter: CalenderAdapter? = null
    /**
     * Products shown in the cart list in incomplete-order and fresh-cart modes; basket mode leaves
     * this list empty and fills arrayList2 instead.
     */
    private val arrayListAddToCart = ArrayList<Product>()
    /**
     * Assigned only inside listPopUp or listPopUpNew, so every show() call must come after one of
     * them; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var listPopupWindow: ListPopupWindow

    /**
     * OrderItem list filled only in basket mode.
     */
    private var arrayList2 = ArrayList<OrderItem>()
    /**
     * Replaced in onActivityCreated by the fragment-scoped instance from ViewModelProviders;
     * onResume relies on that replacement having happened.
     */
    private var commonViewModel = CommonViewModel()
    private var laundryViewModel = LaundryViewModel()
    /**
     * Pickup slots shown in the popup; when today is the selected pickup date, this list is
     * rebuilt from positionsArrayDelivery, which acts as the full copy.
     */
    private var positionsArrayPickup = ArrayList<String>()
    private var positionsArrayDelivery = ArrayList<String>()
    /**
     * Parallel lists: a title at index i belongs to the Address at the same index, filtered by the
     * saved emirate and area; listPopUpNew depends on this alignment.
     */
    private var positionsArrayForAddress = ArrayList<String>()
    private var positionsArrayForAddressN = ArrayList<Address>()
    /**
     * Parallel title and Address lists for drop-off, holding every address without filtering.
     */
    private var positionsArrayForAddressDrop = ArrayList<String>()
    private var positionsArrayForAddressNDrop = ArrayList<Address>()

    var pickUpTime = ""
    /**
     * True when the loaded user has no addresses; both address fields then show a toast instead of
     * a popup.
     */
    var noAddress = false
    /**
     * Fallback address text and ids, used only when the PICKADD/DROPADD Prefs strings come back
     * null.
     */
    private var pickUPAddress = ""
    private var deliveryAddress = ""
    private var pickUPAddressId = 0
    private var deliveryAddressId = 0
    /**
     * Set just before the order request and cleared by the response observer, so navigation to
     * ReviewFragment happens once per submit and not when LiveData redelivers a stored value.
     */
    private var isClicked: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        // Only records whether the user has any addresses; the second observer further down fills
        // the address lists from the same emission.
        commonViewModel.getUserData().observe(this, object : Observer<User> {
            override fun onChanged(t: User) {
                noAddress = t.addresses.size <= 0
            }
        })
        // Starts the user fetch; both getUserData observers receive its result.
        commonViewModel.getUser(activity!!)

        // Restores the field values saved by a previous Continue; the fields are set only when all
        // four reads are non-null.
        var pickTime = Prefs.with(activity).getString("Pick_Time", "")
        var pickAddress = Prefs.with(activity).getString("Pick_Address", "")
        var dropTime = Prefs.with(activity).getString("Drop_Time", "")
        var dropAddress = Prefs.with(activity).getString("Drop_Address", "")
        if (pickTime != null && pickAddress != null && dropTime != null && dropAddress != null) {
            etSelectTimePickup.text = Editable.Factory.getInstance().newEditable(pickTime)
            etSelectAddressPickup.text = Editable.Factory.getInstance().newEditable(pickAddress)
            etDropOffSelectTime.text = Editable.Factory.getInstance().newEditable(dropTime)
            etDropOffAddress.text = Editable.Factory.getInstance().newEditable(dropAddress)
        }

        // Builds one Calender cell per returned date, holding the weekday abbreviation ("EE"), day
        // of month ("dd"), short month name ("MMM") and two-digit month ("MM"), all formatted in
        // English so the labels do not follow the device locale.
        val dates = CommonMethods.getNext30Dates(0)
        arrayListCalender.clear()
        for (i in dates.indices) {
            val date = SimpleDateFormat("dd", Locale.ENGLISH).format(dates[i].time).toString()
            val day = SimpleDateFormat("EE", Locale.ENGLISH).format(dates[i].time).toString()
            val month = SimpleDateFormat("MMM", Locale.ENGLISH).format(dates[i].time).toString()
            val mon =
                SimpleDateFormat("MM", Locale.ENGLISH).format(dates[i].time).toString()
            arrayListCalender.add(Calender(day, date, month, mon))
        }
        rvCalender.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvCalender.addItemDecoration(
            MarginItemDecoration(
                resources.getDimension(R.dimen.dimens_14).toInt()
            )
        )
        // The adapter keeps the selected index, which later feeds
        // pickupCalenderAdapter.getSelectedIndex, getSelectedDate and getSelectedDateShow.
        pickupCalenderAdapter = CalenderAdapter(arrayListCalender, activity!!)
        rvCalender.adapter = pickupCalenderAdapter
        rvCalender.addOnItemTouchListener(
            RecyclerItemClickListener(
                activity,
                object : RecyclerItemClickListener.OnItemClickListener {
                    // Marks the tapped pickup date, then rebuilds the delivery strip so it starts
                    // from that pickup position plus the getDays offset.
                    override fun onItemClick(view: View, position: Int) {
                        pickupCalenderAdapter!!.changeIndex(position)
                        setDeliveryCalenderAdapter(position)
                    }

                    override fun onItemLongPress(view: View, position: Int) {

                    }
                })
        )


        rvCalender2.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvCalender2.addItemDecoration(
            MarginItemDecoration(
                resources.getDimension(R.dimen.dimens_14).toInt()
            )
        )

        // Builds the first delivery strip for pickup position 0. Because
        // setDeliveryCalenderAdapter also clears etSelectTimePickup, the pickup time restored from
        // Prefs above is blank once setup finishes.
        setDeliveryCalenderAdapter(0)
        rvCalender2.addOnItemTouchListener(
            RecyclerItemClickListener(
                activity,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Only moves the selection; the delivery list itself changes only when the
                        // pickup date changes.
                        deliveryCalenderAdapter!!.changeIndex(position)
                    }

                    override fun onItemLongPress(view: View, position: Int) {

                    }
                })
        )

        // ViewModelProviders returns the same fragment-scoped instance, so this observer shares
        // the LiveData observed above.
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        commonViewModel.getUserData().observe(this, object : Observer<User> {
            override fun onChanged(t: User) {

                // All four lists are cleared before refilling, because the user is fetched again
                // in onResume and each emission must replace the old entries, not add to them.
                positionsArrayForAddress.clear()
                positionsArrayForAddressN.clear()
                positionsArrayForAddressNDrop.clear()
                positionsArrayForAddressDrop.clear()
                // Both ids default to 0 when they were never saved.
                val areaID = Prefs.with(context).getInt("area-id", 0)
                val emirateID = Prefs.with(activity).getInt("emirat-id", 0)
                Log.i("IDS", "$areaID $emirateID")
                // Only addresses matching both the saved emirate and area enter the pickup lists,
                // but every address enters the drop-off lists. For example, with emirate 2 and
                // area 5 saved, an address in emirate 2, area 6 appears only for drop-off.
                for (tempData in t.addresses) {
                    if (tempData.emirate_id == emirateID && tempData.area_id == areaID) {
                        positionsArrayForAddressN.add(tempData)
                        positionsArrayForAddress.add(tempData.title)
                    }
                    positionsArrayForAddressNDrop.add(tempData)
                    positionsArrayForAddressDrop.add(tempData.title)
                }


            }
        })

        // Each slot string is copied into both lists; the `!!` throws if any slot has a null
        // time_slot.
        commonViewModel.getTimeSlots().observe(this, object : Observer<List<PojoTimeSlot>> {
            override fun onChanged(t: List<PojoTimeSlot>) {
                positionsArrayPickup.clear()
                positionsArrayDelivery.clear()
                for (tempData in t) {
                    positionsArrayPickup.add(tempData.time_slot!!)
                    positionsArrayDelivery.add(tempData.time_slot!!)
                }
            }
        })

        commonViewModel.timeSlots(activity!!)

        laundryViewModel = ViewModelProviders.of(this).get(LaundryViewModel::class.java)
        // Fires when a create or edit response arrives. The isClicked check keeps a value that
        // LiveData re-delivers on resubscription from opening a second review screen.
        laundryViewModel.createOrderMutableLiveData.observe(this, object : Observer<OrderResponeLaundry> {
            override fun onChanged(laundry: OrderResponeLaundry) {

                if (isClicked) {
                    isClicked = false
                    // Computed again from the arguments, since basket mode also decides which
                    // request editOrder sent.
                    val isFromBasket = arguments != null && arguments!!.containsKey("isFromBasket") &&
                        arguments!!.getBoolean("isFromBasket")

                    val fragmentReview = ReviewFragment()
                    val bundle = Bundle()
                    bundle.putInt("id", laundry.id)
                    // Passes the isFromInComplete marker through unchanged; it is null when the
                    // argument is absent.
                    bundle.putString("From", arguments?.getString("isFromInComplete"))
                    val pick = Prefs.with(activity).getString("PICKADD", "")
                    val drop = Prefs.with(activity).getString("DROPADD", "")
                    // Prefers the addresses saved by listPopUpNew over the in-memory fields, the
                    // same choice editOrder makes, so the review shows what was sent.
                    if (pick != null && drop != null) {
                        bundle.putString(
                            "pickupAddress",
                            pick
                        )
                        bundle.putString("deliveryAddress", drop)
                    } else {
                        bundle.putString(
                            "pickupAddress",
                            pickUPAddress
                        )
                        bundle.putString("deliveryAddress", deliveryAddress)

                    }
                    bundle.putBoolean("isFromBasket", isFromBasket)
                    // Display date from the adapter joined with the chosen slot by ", ".
                    bundle.putString("pickupDate", pickupCalenderAdapter!!.getSelectedDateShow() + ", " + etSelectTimePickup.text.toString())
                    bundle.putString("deliveryDate", deliveryCalenderAdapter!!.getSelectedDateShow() + ", " + etDropOffSelectTime.text.toString())
                    fragmentReview.arguments = bundle
                    CommonMethods.replaceFragmentWithBackStack(
                        fragmentManager!!,
                        fragmentReview
                    )

                }


            }
        })

        // Chooses the cart source. Basket mode reads New_User_Order_Response; an isFromInComplete
        // argument reads Complete_Order; otherwise the fresh cart comes from OrderDataWashNew.
        // editOrder repeats this same three-way choice.
        if (arguments != null && arguments!!.containsKey("isFromBasket") && arguments!!.getBoolean("isFromBasket")) {
            // change is true only in basket mode and is passed on to AddedToCartAdapter.
            change = true
            val data = Prefs.with(context).getObject("New_User_Order_Response", OrderResponeLaundry::class.java)
            arrayList2.clear()
            arrayList2.addAll(data.order_items)
            // Case-insensitive sort by product_name, so "apron", "Blazer" and "coat" list in that
            // order regardless of capitalisation.
            Collections.sort(arrayList2, object : Comparator<OrderItem> {
                override fun compare(o1: OrderItem, o2: OrderItem): Int {
                    return o1.product_name.compareTo(o2.product_name, true)
                }

            })
            rvAddedToCart.adapter = AddedToCartAdapter(arrayList2, arrayListAddToCart, activity!!, change, 0)
            tvAddedNo.text = arrayList2.size.toString()
        } else if (arguments != null && arguments!!.getString("isFromInComplete") == "isFromInComplete") {
            val dataOrder = Prefs.with(context).getObject("Complete_Order", PojoOrderDetails::class.java)
            Log.i("DATASS", "" + Gson().toJson(dataOrder))
            change = false
            arrayListAddToCart.clear()
            arrayListAddToCart.addAll(dataOrder.order_items)
            Collections.sort(arrayListAddToCart, object : Comparator<Product> {
                override fun compare(o1: Product, o2: Product): Int {
                    return o1.product_name.compareTo(o2.product_name, true)
                }
            })
            // The last adapter argument is 1 only in this incomplete-order mode; the other two
            // modes pass 0.
            rvAddedToCart.adapter = AddedToCartAdapter(arrayList2, arrayListAddToCart, activity!!, change, 1)
            tvAddedNo.text = arrayListAddToCart.size.toString()
        } else {
            change = false
            val data = Prefs.with(context).getObject("OrderDataWashNew", OrderData::class.java)
            Log.i("DATAS", "" + Gson().toJson(data.product))
            arrayListAddToCart.clear()
            // The fresh cart keeps its products as map values; `!!` throws if the stored OrderData
            // has no product map.
            arrayListAddToCart.addAll(data.product!!.values)
            Collections.sort(arrayListAddToCart, object : Comparator<Product> {
                override fun compare(o1: Product, o2: Product): Int {
                    return o1.name.compareTo(o2.name, true)
                }
            })
            rvAddedToCart.adapter = AddedToCartAdapter(arrayList2, arrayListAddToCart, activity!!, change, 0)
            tvAddedNo.text = arrayListAddToCart.size.toString()
        }
        // All click listeners are attached last, after the lists and adapters exist.
        rvAddedToCart.layoutManager = LinearLayoutManager(activity)
        rlAddedToCart.setOnClickListener(this)
        etSelectTimePickup.setOnClickListener(this)
        etSelectAddressPickup.setOnClickListener(this)
        ivBackArrowPickAndDelivery.setOnClickListener(this)
        btnContinue.setOnClickListener(this)
        etDropOffSelectTime.setOnClickListener(this)
        etDropOffAddress.setOnClickListener(this)
        btnAddNewDelivery.setOnClickListener(this)
        btnAddNewPickup.setOnClickListener(this)
    }

    private var change: Boolean = false
    override fun onClick(v: View?) {
        // `!!` throws if the callback is given a null view.
        when (v!!.id) {
            R.id.etDropOffAddress -> {
                if (noAddress) {
                    Toast.makeText(activity, "Add Address", Toast.LENGTH_LONG).show()
                    return
                }
                // Drop-off uses the unfiltered address list.
                listPopUpNew(positionsArrayForAddressDrop, etDropOffAddress, false)
                listPopupWindow.show()
            }
            R.id.btnAddNewPickup -> {
                // The button is disabled for one second so a double tap cannot start
                // AfterSignupAddressDefaultActivity twice; the no-argument Handler posts to the
                // current thread's looper.
                btnAddNewPickup.isClickable = false
                startActivity(
                    Intent(
                        activity,
                        AfterSignupAddressDefaultActivity::class.java
                    ).putExtra("isFromPickup", true)
                )
                Handler().postDelayed({
                    btnAddNewPickup.isClickable = true
                }, 1000)
            }

            R.id.btnAddNewDelivery -> {
                btnAddNewDelivery.isClickable = false
                startActivity(
                    Intent(
                        activity,
                        AfterSignupAddressDefaultActivity::class.java
                    ).putExtra("isFromPickup", true)
                )
                Handler().postDelayed({
                    btnAddNewDelivery.isClickable = true
                }, 1000)
            }
            R.id.ivBackArrowPickAndDelivery -> {
                activity!!.onBackPressed()
            }
            R.id.btnContinue -> {

                // Fields are checked in order (pickup time, pickup address, drop-off time,
                // drop-off address); the first empty one shows its toast and stops the submit.
                if (etSelectTimePickup.text.isEmpty()) {
                    Toast.makeText(
                        activity,
                        "Please select pickup time",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                } else if (etSelectAddressPickup.text.isEmpty()) {
                    Toast.makeText(
                        activity,
                        "Please select pickup address",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                } else if (etDropOffSelectTime.text.isEmpty()) {
                    Toast.makeText(
                        activity,
                        "Please select dropoff time",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                } else if (etDropOffAddress.text.isEmpty()) {
                    Toast.makeText(
                        activity,
                        "Please select dropoff address",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // Saved so that the next visit restores the fields in onActivityCreated.
                Prefs.with(activity)
                    .save("Pick_Time", etSelectTimePickup.text.toString())
                Prefs.with(activity)
                    .save("Pick_Address", etSelectAddressPickup.text.toString())
                Prefs.with(activity)
                    .save("Drop_Time", etDropOffSelectTime.text.toString())
                Prefs.with(activity)
                    .save("Drop_Address", etDropOffAddress.text.toString())
                editOrder()
            }

            R.id.etDropOffSelectTime -> {
                // The delivery popup always offers every slot, with no same-day filtering.
                listPopUp(positionsArrayDelivery, etDropOffSelectTime)
                listPopupWindow.show()
            }

            R.id.rlAddedToCart -> {
                // Toggles the cart list and swaps which arrow icon is visible.
                if (rvAddedToCart.visibility == View.GONE) {
                    rvAddedToCart.visibility = View.VISIBLE
                    ivUpArrow.visibility = View.GONE
                    ivDropDown.visibility = View.VISIBLE
                } else {
                    rvAddedToCart.visibility = View.GONE
                    ivUpArrow.visibility = View.VISIBLE
                    ivDropDown.visibility = View.GONE
                }
            }
            R.id.etSelectAddressPickup -> {
                if (noAddress) {
                    Toast.makeText(activity, "Add Address", Toast.LENGTH_LONG).show()
                    return
                }
                // Pickup uses the emirate/area-filtered list, so its index lines up with
                // positionsArrayForAddressN.
                listPopUpNew(positionsArrayForAddress, etSelectAddressPickup, true)
                listPopupWindow.show()
            }

            R.id.etSelectTimePickup -> {
                // Today (index 0) gets filtered slots. Each slot must begin with a two-digit hour.
                // For "09:00 AM - 11:00 AM", the part before "-" is "09:00 AM ", the hour is 9,
                // and the two characters ending one before the end are "AM".
                if (pickupCalenderAdapter!!.getSelectedIndex() === 0) {
                    Log.i("PositionArray", positionsArrayDelivery.toString())
                    positionsArrayPickup.clear()
                    for (slot in positionsArrayDelivery) {
                        var startHour = slot.split("-")[0].substring(0, 2).trim().toInt()
                        Log.i("InPickup", "startHour $startHour")
                        val amPm = slot.split("-")[0].substring(slot.split("-")[0].length - 3, slot.split("-")[0].length - 1)
                        Log.i("InPickup", "amPm $amPm")
                        // shift PM start hours before comparing with the current hour
                        if (amPm == "PM") {
                            // A PM start gets 12 added, so 01 PM becomes 13. A 12 PM start
                            // stays 12.
                            if (startHour != 12) startHour += 12
                        }
                        // A slot is kept only when its start hour is more than the
                        // nextHour value plus one. With 10, only starts from 12 upward
                        // remain.
                        if (startHour > CommonFunctions.nextHour!!.toInt() &&
                            startHour > CommonFunctions.nextHour!!.toInt() + 1
                        ) {
                            positionsArrayPickup.add(slot)
                        }
                    }
                    // When every slot today has been dropped, the toast asks for another date and
                    // no popup opens.
                    if (positionsArrayPickup.size == 0) {
                        Toast.makeText(activity, "No Time slot available please change date.", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The old choice is cleared so a slot that is no longer valid cannot stay in
                    // the field.
                    etSelectTimePickup.setText("")
                    listPopUp(positionsArrayPickup, etSelectTimePickup)
                    listPopupWindow.show()
                } else {
                    // Any date other than today offers every slot, unfiltered.
                    listPopUp(positionsArrayDelivery, etSelectTimePickup)
                    listPopupWindow.show()

                }
            }
        }
    }

    /**
     * Builds the edit-order request from the two selected dates, the slot texts, the addresses and
     * ids saved in Prefs, the order id and the cart items. It stores a copy in Prefs, sets
     * isClicked, and sends either the basket or the regular edit request.
     */
    private fun editOrder() {
        val pick = Prefs.with(activity).getString("PICKADD", "")
        val pickId = Prefs.with(activity).getInt("PICKADDID", 0)
        val drop = Prefs.with(activity).getString("DROPADD", "")
        val dropId = Prefs.with(activity).getInt("DROPADDID", 0)
        val body = HashMap<String, Any>()
        // arguments!! throws if the fragment was created without arguments.
        Log.i("Order_id", "" + arguments!!.getInt("id"))
        // Uses getSelectedDate for the request, while the review bundle uses getSelectedDateShow.
        body["pickup_date"] = pickupCalenderAdapter!!.getSelectedDate()
        body["drop_off_date"] = deliveryCalenderAdapter!!.getSelectedDate()
        body["pickup_time_slot"] = etSelectTimePickup.text.toString()
        body["drop_off_time_slot"] = etDropOffSelectTime.text.toString()
        // Uses the same Prefs-first choice as the review navigation, so the sent and shown
        // addresses match.
        if (pick != null && drop != null) {
            body["pickup_address"] = pick
            body["pickup_address_id"] = pickId
            body["dropoff_address"] = drop
            body["drop_off_address_id"] = dropId
        } else {
            body["pickup_address"] = pickUPAddress
            body["pickup_address_id"] = pickUPAddressId
            body["dropoff_address"] = deliveryAddress
            body["drop_off_address_id"] = deliveryAddressId

        }
        // Incomplete orders take their id from the stored Complete_Order; otherwise the "id"
        // argument is used, and Bundle.getInt gives 0 when it is missing.
        if (arguments != null
            && arguments!!.getString("isFromInComplete") == "isFromInComplete"
        ) {
            val dataOrder = Prefs.with(context)
                .getObject("Complete_Order", PojoOrderDetails::class.java)
            body["order_id"] = dataOrder.id
            Log.i("order_id", "" + dataOrder.id)
        } else {
            body["order_id"] = arguments!!.getInt("id")
        }

        // Every mode sends items as maps of product_id, quantity, regular_price and urgent_price.
        // Basket mode takes laundry_id from Prefs with default 0, incomplete mode takes it from
        // the stored order, and the fresh-cart branch sets no laundry_id.
        if (arguments != null && arguments!!.containsKey("isFromBasket") && arguments!!.getBoolean(
                "isFromBasket"
            )
        ) {

            body["laundry_id"] = Prefs.with(context).getInt("Laundry_id", 0)
            Log.i("UpUp", "Basket")
            val data = Prefs.with(context).getObject("New_User_Order_Response", OrderResponeLaundry::class.java)
            val arrayListItems = ArrayList<HashMap<String, Any?>>()
            for (a in data.order_items) {
                val arrayItems = HashMap<String, Any?>()
                Log.i(" ", "" + a)

                arrayItems["product_id"] = a.product_id
                arrayItems["quantity"] = a.quantity
                arrayItems["regular_price"] = a.regular_price
                arrayItems["urgent_price"] = a.urgent_price


                arrayListItems.add(arrayItems)
            }

            body["order_items"] = arrayListItems
        } else if (arguments != null && arguments!!.getString("isFromInComplete") == "isFromInComplete") {
            val dataOrder = Prefs.with(context).getObject("Complete_Order", PojoOrderDetails::class.java)
            body["laundry_id"] = dataOrder.laundry_id
            val arrayListItems = ArrayList<HashMap<String, Any?>>()
            for (a in dataOrder.order_items) {
                val arrayItems = HashMap<String, Any?>()
                arrayItems["product_id"] = a.product_id
                arrayItems["quantity"] = a.quantity
                Log.i("QUANTITY", "" + Gson().toJson(a.quantity))
                arrayItems["regular_price"] = a.regular_price
                arrayItems["urgent_price"] = a.urgent_price

                arrayListItems.add(arrayItems)
            }

            body["order_items"] = arrayListItems
        } else {
            Log.i("UpUp", "Create")
            val dataOrder = Prefs.with(context).getObject("OrderDataWashNew", OrderData::class.java)
            val arrayListItems = ArrayList<HashMap<String, Any?>>()
            // A fresh-cart Product keys its id as id rather than product_id, so that is mapped
            // here; `!!` throws if the product map is null.
            for (a in dataOrder.product!!.values) {
                val arrayItems = HashMap<String, Any?>()
                arrayItems["product_id"] = a.id
                arrayItems["quantity"] = a.quantity
                arrayItems["regular_price"] = a.regular_price
                arrayItems["urgent_price"] = a.urgent_price

                arrayListItems.add(arrayItems)
            }

            body["order_items"] = arrayListItems
        }

        // Wraps the body in MapData and saves it under dataMapOrder123 before the request is sent.
        val mapData = MapData()
        mapData.map = body
        Prefs.with(activity).save("dataMapOrder123", mapData)
        // Must be set before the request so that the response observer goes on to ReviewFragment.
        isClicked = true
        // Only basket mode calls editBasketOrder; incomplete and fresh-cart orders both go through
        // editOrder.
        if (arguments != null && arguments!!.containsKey("isFromBasket") && arguments!!.getBoolean(
                "isFromBasket"
            )
        ) {
            Log.i("Order", "BasketOrder $body")
            laundryViewModel.editBasketOrder(activity!!, body)
        } else {
            Log.i("Order", "create $body")
            laundryViewModel.editOrder(activity!!, body)
        }

    }

    /**
     * Rebuilds the drop-off dates, starting at getDays plus the pickup position; with getDays
     * returning 2 and pickup position 3, the start offset is 5. It also clears the pickup time,
     * because a new pickup date can change which slots are allowed.
     */
    private fun setDeliveryCalenderAdapter(position: Int) {
        arrayListCalenderDrop.clear()

        etSelectTimePickup.setText("")
        val deliDates = CommonMethods.getNext30Dates(CommonFunctions.getDays(activity!!) + position)
        for (i in deliDates.indices) {
            val date = SimpleDateFormat("dd", Locale.ENGLISH).format(deliDates[i].time).toString()
            val day = SimpleDateFormat("EE", Locale.ENGLISH).format(deliDates[i].time).toString()
            val month = SimpleDateFormat("MMM", Locale.ENGLISH).format(deliDates[i].time)
                .toString()
            val mon =
                SimpleDateFormat("MM", Locale.ENGLISH).format(deliDates[i].time).toString()
            arrayListCalenderDrop.add(Calender(day, date, month, mon))
        }

        // A new adapter is created on each call, so any earlier drop-off selection is dropped and
        // returns to the adapter's default.
        deliveryCalenderAdapter = CalenderAdapter(arrayListCalenderDrop, activity!!)
        rvCalender2.adapter = deliveryCalenderAdapter

    }

    /**
     * Creates a new modal popup over anchor; a tapped item's text is written into anchor and the
     * popup closes. Callers must call show() themselves.
     */
    fun listPopUp(arrayList: ArrayList<String>, anchor: TextView) {
        listPopupWindow =
            ListPopupWindow(activity!!)
        // ListPopupWindow requires an adapter, like the ListView
        listPopupWindow.setAdapter(
            ArrayAdapter(
                activity!!, // context
                R.layout.item_popup_list, // list item layout
                arrayList
            )
        )

        // Set the ListPopupWindow's ListView item click listener
        listPopupWindow.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                anchor.text = arrayList[i]
                listPopupWindow.dismiss()
            }
        })

        // Set the ListPopupWindow as a modal
        listPopupWindow.setModal(true)

        // The anchor sets where the popup appears; without it, show() has no view to position
        // against.
        listPopupWindow.setAnchorView(anchor)


    }


    /**
     * Fetches the user again so that addresses added in AfterSignupAddressDefaultActivity reach
     * both address observers when this fragment comes back.
     */
    override fun onResume() {
        super.onResume()
        commonViewModel.getUser(activity!!)
    }

    /**
     * Like listPopUp, but a tap also reads the Address at the same index from the pickup or
     * drop-off parallel lists, chosen by isPickup. Callers must pass the matching title list.
     */
    fun listPopUpNew(arrayList: ArrayList<String>, anchor: TextView, isPickup: Boolean) {
        listPopupWindow =
            ListPopupWindow(activity!!)
        // ListPopupWindow requires an adapter, like the ListView
        listPopupWindow.setAdapter(
            ArrayAdapter(
                activity!!, // context
                R.layout.item_popup_list, // list item layout
                arrayList
            )
        )

        // Set the ListPopupWindow's ListView item click listener
        listPopupWindow.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // The address text joins flat_no, building_name, address, city and postal_code
                // with ", ".
                if (isPickup) {
                    anchor.text = positionsArrayForAddress[i]
                    pickUPAddressId = positionsArrayForAddressN[i].id
                    pickUPAddress = positionsArrayForAddressN[i].flat_no + ", " +
                        positionsArrayForAddressN[i].building_name + ", " + positionsArrayForAddressN[i].address + ", " +
                        positionsArrayForAddressN[i].city + ", " + positionsArrayForAddressN[i].postal_code
                    // Saved to Prefs so that editOrder and the review navigation use this address
                    // in preference to the in-memory field.
                    Prefs.with(activity).save("PICKADD", pickUPAddress)
                    Prefs.with(activity).save("PICKADDID", pickUPAddressId)
                } else {
                    anchor.text = positionsArrayForAddressDrop[i]
                    deliveryAddress = positionsArrayForAddressNDrop[i].flat_no + ", " +
                        positionsArrayForAddressNDrop[i].building_name + ", " + positionsArrayForAddressNDrop[i].address +
                        ", " + positionsArrayForAddressNDrop[i].city + ", " + positionsArrayForAddressNDrop[i].postal_code
                    deliveryAddressId = positionsArrayForAddressNDrop[i].id
                    // The drop-off text and id go to DROPADD/DROPADDID, read back alongside
                    // PICKADD by editOrder and the response observer.
                    Prefs.with(activity).save("DROPADD", deliveryAddress)
                    Prefs.with(activity).save("DROPADDID", deliveryAddressId)

                }
                listPopupWindow.dismiss()
            }
        })

        // Set the ListPopupWindow as a modal
        listPopupWindow.setModal(true)

        listPopupWindow.setAnchorView(anchor)


    }

}
