/*
 * Shows the laundries that serve the user's chosen area and, when opened from the basket, lets an
 * order continue to pickup and delivery. When the view is ready it wires up observers: the saved
 * locations fill the popup labels, the user's default address picks the first area, and the vendor
 * list fills the screen. A location can also arrive as an app-internal "SelectedLoc" broadcast or
 * from the popup. Each of the three location paths updates area_id and emirate_id, saves them to
 * Prefs, then calls getLanundries. The "isFromBasket" argument switches the fetch, the adapter's
 * order id and the empty-list dialog to the basket flow.
 */
package com.valvovo.washapp.fragments

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.valvovo.washapp.R
import com.valvovo.washapp.activities.MainActivity
import com.valvovo.washapp.adapters.LaundryListAdapter
import com.valvovo.washapp.dialog.ShowLocations
import com.valvovo.washapp.model.Area
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.CommonViewModel
import com.valvovo.washapp.viewModels.LaundryViewModel

import kotlinx.android.synthetic.main.fragment_laundry_list.*

import java.util.ArrayList
import java.util.HashMap

/**
 * Keeps the current area and emirate ids in fields shared by the user-data observer, the broadcast
 * receiver and the popup, so whichever source ran last decides what getLanundries sends.
 */
class LaundryListFragment : BaseFragment(), View.OnClickListener {
    private var area_id: Int = 0
    private var emirate_id: Int = 0
    private var lat: Double = 0.0
    private var lng: Double = 0.0
    lateinit var listPopupWindow: ListPopupWindow
    /**
     * These instances are replaced in onActivityCreated by ViewModelProviders, so the observed
     * LiveData belongs to the provider-scoped models.
     */
    private var laundryViewModel = LaundryViewModel()
    private var commonViewModel = CommonViewModel()
    /**
     * Gains an entry each time a location broadcast is accepted; when it is not empty,
     * onActivityCreated neither observes nor requests user data, so the default address cannot
     * overwrite the picked one.
     */
    private var hit = ArrayList<String>()
    /**
     * Display labels "area, emirate"; entry i describes the same area as
     * positionArrayListLatNlg[i], and listPopUp relies on that shared index.
     */
    var positionArrayList: java.util.ArrayList<String> = java.util.ArrayList()
    var positionArrayListLatNlg: java.util.ArrayList<Area> = java.util.ArrayList()
    /**
     * Coordinates from the location broadcast, kept apart from lat/lng and saved to Prefs as
     * strings under "lat2" and "lng2".
     */
    var lat2 = 0.00
    var lng2 = 0.00
    /**
     * Must be true for the order observer to navigate; it is reset right away, so a later emission
     * of the same LiveData does not open a second screen.
     */
    var isClicked = false

    override fun setLayoutToInsert(): Int {
        return R.layout.fragment_laundry_list
    }

    override fun onClick(v: View?) {
        // A null view throws here; only the back arrow is handled.
        when (v!!.id) {
            R.id.ivBackArrow -> {
                activity!!.onBackPressed()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivBackArrow.setOnClickListener(this)

        Log.i("CallFor", "OnCreated laundry list")

        // Each locations emission rebuilds the labels from it.areas, e.g. an area "Marina" in
        // emirate "Dubai" becomes "Marina, Dubai".
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        commonViewModel.getLocations().observe(viewLifecycleOwner, Observer {

            positionArrayList.clear()
            val size = it.areas.size

            for (i in 0 until size) {
                val area = it.areas[i].area
                val emirate = it.areas[i].emirate
                positionArrayList.add("$area, $emirate")
            }

            positionArrayListLatNlg.addAll(it.areas)

        })
        etSelectLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                CommonMethods.showDialogFragmentWithoutAnimation(
                    activity as AppCompatActivity,
                    ShowLocations()
                )
            }
        })
        // The user-data observer is attached before getUser is called below, so the response is
        // caught by this fragment.
        if (!hit.isEmpty()) {

        } else {
            commonViewModel.getUserData().observe(viewLifecycleOwner,
                Observer {

                    Log.i("GetUser", "" + it)
                    // Only the first address with is_default == 1 is used because of the break;
                    // with no default address nothing is loaded until a location is picked.
                    if (it.addresses.size > 0) {
                        for (address in it.addresses) {
                            if (address.`is_default` == 1) {
                                etSelectLocation.setText(address.city)
                                area_id = address.area_id
                                emirate_id = address.emirate_id
                                lat = address.lat.toDouble()
                                lng = address.lng.toDouble()
                                // The keys "area-id" and "emirat-id" are shared by every location
                                // path and must stay spelled the same.
                                Prefs.with(activity).save("area-id", area_id)
                                Prefs.with(activity).save("emirat-id", emirate_id)
                                getLanundries()
                                break
                            }
                        }
                    }
                })
        }
        if (!hit.isEmpty()) {

        } else {
            commonViewModel.getUser(activity!!)
        }
        laundryViewModel = ViewModelProviders.of(this).get(LaundryViewModel::class.java)
        laundryViewModel.vendors.observe(viewLifecycleOwner, Observer {

            Log.i("show", " " + it)
            rvLaundryList.layoutManager = LinearLayoutManager(activity)
            // From the basket with id 42 the adapter gets 42; with no arguments or no
            // "isFromBasket" key it gets -1.
            val orderId = if (arguments != null) {
                if (arguments!!.containsKey("isFromBasket")) {
                    arguments!!.getInt("id")
                } else {
                    -1
                }
            } else {
                -1
            }
            rvLaundryList.adapter = LaundryListAdapter(it, activity!!, activity as AppCompatActivity, orderId,
                laundryViewModel, this)
            // An empty result shows the "not available" dialog only in the basket flow; otherwise
            // just the noData view appears.
            if (it.isEmpty()) {
                if (arguments != null) {
                    if (arguments!!.containsKey("isFromBasket")) {
                        showDialog()
                    }
                }
            }

            if (!it.isEmpty()) {
                noData.visibility = View.GONE
            } else {
                noData.visibility = View.VISIBLE
            }

        })

        // Opens PickAndDeliveryFragment with the new order's id and isFromBasket = true, pushed on
        // the back stack, and stores the whole order response in Prefs.
        laundryViewModel.createOrderMutableLiveData.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (arguments != null) {
                if (arguments!!.containsKey("isFromBasket")) {
                    if (isClicked) {
                        isClicked = false
                        var bundle = Bundle()
                        bundle.putInt("id", it.id)
                        bundle.putBoolean("isFromBasket", true)
                        val fragment = PickAndDeliveryFragment()
                        fragment.arguments = bundle
                        CommonMethods.replaceFragmentWithBackStack(fragmentManager!!, fragment)
                        Prefs.with(activity).save("New_User_Order_Response", it)
                    }
                }
            }
        })




        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within this app. It
        // lives as long as the view it writes to.
        ContextCompat.registerReceiver(
            activity!!,
            selectedLoc,
            IntentFilter("SelectedLoc"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration at the end of onActivityCreated, so the receiver stops
        // writing to views that no longer exist.
        activity!!.unregisterReceiver(selectedLoc)
    }

    // Receives a chosen location, stores it and reloads the laundry list
    var selectedLoc: BroadcastReceiver = object : BroadcastReceiver() {
        // The whole intent is read only after the first line, whose intent!! throws on a null
        // intent.
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i("Selected", "ksdjkfjkj  " + intent!!.getIntExtra("emirateId", 0))
            // The "for" extra marks a cancelled choice; when it is missing the default false makes
            // the broadcast count as a real selection.
            val cancelled = intent.getBooleanExtra("for", false)
            if (!cancelled) {
                // a location was picked, so the default address is not loaded again
                hit.add("abd")
                lat2 = intent.getDoubleExtra("lat", 0.0)
                lng2 = intent.getDoubleExtra("lng", 0.0)
                Log.i("ShowIDS", "on laundry frag latlan  " + lat2 + " " + lng2)
                // Missing extras fall back to 0 for both ids, which are then saved and sent to the
                // server as they are.
                area_id = intent.getIntExtra("areaId", 0)
                Log.i("ShowIDS", "on laundry frag " + area_id + " " + emirate_id)
                emirate_id = intent.getIntExtra("emirateId", 0)
                etSelectLocation.setText(intent.getStringExtra("area") + "," + intent.getStringExtra("emirate"))
                Prefs.with(activity).save("area-id", area_id)
                Prefs.with(activity).save("emirat-id", emirate_id)
                Prefs.with(activity).save("lat2", lat2.toString())
                Prefs.with(activity).save("lng2", lng2.toString())
                Prefs.with(activity).save("text", intent.getStringExtra("area") + "," + intent.getStringExtra("emirate"))
                getLanundries()
            }
        }
    }

    /**
     * The positive button only closes the dialog so another location can be chosen; the negative
     * one ends this activity and those below it in the task, then starts MainActivity afresh.
     */
    private fun showDialog() {
        val builder = AlertDialog.Builder(activity);
        builder.setTitle("Laundry not available");
        builder.setMessage("Unfortunately no laundries are available for this service. One of our Customer Care representative will call you within 24 hours. Thankyou!");
        builder.setPositiveButton("Search another Location") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setNegativeButton("Close") { dialog, _ ->
            dialog.dismiss()
            activity!!.finishAffinity()
            startActivity(Intent(activity, MainActivity::class.java))
        }

        val dialog = builder.create()
        // The buttons are styled in the show listener because AlertDialog builds its buttons only
        // when the dialog is shown.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.drakBlue))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.drakBlue))
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(resources.getColor(R.color.drakBlue))
        }
        dialog.show()
    }

    /**
     * Sends the current area_id and emirate_id; neither call returns a value here, so the list on
     * screen changes only through the vendors observer.
     */
    private fun getLanundries() {

        val map = HashMap<String, Any>()
        map["area_id"] = area_id
        map["emirate_id"] = emirate_id
        if (arguments != null) {
            // The basket flow adds the order id from the arguments and the saved "serviceType" (1
            // when unset), calls laundryBasketList and returns, so laundryList is skipped.
            if (arguments!!.containsKey("isFromBasket")) {
                Log.i("FromFrag", "isfrombasket  id " + arguments!!.getInt("id"))
                Log.i("FromFrag", "service_type " + Prefs.with(activity).getInt("serviceType", 1))
                map["order_id"] = arguments!!.getInt("id")
                map["service_type"] = Prefs.with(activity).getInt("serviceType", 1)
                laundryViewModel.laundryBasketList(activity!!, map)
                return
            }
        }
        laundryViewModel.laundryList(activity!!, map)

    }

    /**
     * The label comes from the positionArrayList field, but ids and coordinates come from the
     * positionArrayListLatNlg parameter, which shadows the field; both must hold the same areas in
     * the same order.
     */
    fun listPopUp(arrayList: java.util.ArrayList<String>, view: TextView, positionArrayListLatNlg: java.util.ArrayList<Area>) {
        listPopupWindow = ListPopupWindow(activity!!)
        listPopupWindow.setAdapter(
            ArrayAdapter(
                activity!!,
                R.layout.item_popup_list, arrayList
            )
        )
        listPopupWindow.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                view!!.text = positionArrayList!![position]
                Log.i("ListPopup", "visible list " + positionArrayList!![position])
                Log.i("ListPopup", "all list " + positionArrayListLatNlg!![position])
                Log.i(
                    "ListPopup", "id and emirate_id  " + positionArrayListLatNlg!![position].id + " "
                            + positionArrayListLatNlg!![position].emirate_id
                )
                // For item 2 the popup shows positionArrayList[2] and sends
                // positionArrayListLatNlg[2].id and emirate_id, saving both to Prefs before the
                // reload.
                area_id = positionArrayListLatNlg!![position].id
                emirate_id = positionArrayListLatNlg!![position].emirate_id
                Prefs.with(activity).save("area-id", area_id)
                Prefs.with(activity).save("emirat-id", emirate_id)
                lat = positionArrayListLatNlg!![position].lat
                lng = positionArrayListLatNlg!![position].lng
                getLanundries()
                listPopupWindow.dismiss()
            }
        })
        // As a modal window it takes touches outside itself, and it is placed against the text
        // view that was passed in.
        listPopupWindow.isModal = true
        listPopupWindow.anchorView = view
    }
}
