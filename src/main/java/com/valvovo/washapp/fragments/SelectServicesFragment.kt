/*
 * Lets the user pick regular or urgent service, either to browse products or, when opened with an
 * isFromBasket argument, to submit the saved basket as an order. onActivityCreated sets up the
 * views through intialize, then observes the view model's createOrder LiveData. A card click saves
 * serviceType and, in basket mode, createOrder builds a request map from the stored basket, sets
 * isClicked and calls createBasketOrder. When a result arrives while isClicked is set, the
 * observer opens LaundryListFragment with the returned id.
 */
package com.valvovo.washapp.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valvovo.washapp.R
import com.valvovo.washapp.model.OrderData
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.LaundryViewModel

import kotlinx.android.synthetic.main.fragment_select_service.view.*

import java.util.ArrayList
import java.util.HashMap

class SelectServicesFragment : BaseFragment() {

    /**
     * Replaced in onActivityCreated by the provider-scoped instance; the click handlers only run
     * after that assignment, so they use the replacement.
     */
    private var laundryViewModel = LaundryViewModel()
    /**
     * Keeps navigation tied to a click: a value the LiveData already holds is delivered on observe
     * but ignored while this is false.
     */
    private var isClicked = false


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.i("CallFor", "OnCreated items list")

        // Runs before the view model is fetched; it uses requireView, which works here because the
        // view already exists at this stage.
        intialize()
        laundryViewModel = ViewModelProviders.of(this).get(LaundryViewModel::class.java)
        laundryViewModel.createOrder().observe(viewLifecycleOwner, Observer {
            if (isClicked) {
                isClicked = false
                val bundle = Bundle()
                // The created order's id and the isFromBasket flag go to the product list.
                bundle.putInt("id", it.id)
                bundle.putBoolean("isFromBasket", true)
                val laundryFrag = LaundryListFragment()
                laundryFrag.arguments = bundle
                CommonMethods.replaceFragmentWithBackStack(fragmentManager!!, laundryFrag)

            }
        })


    }

    override fun setLayoutToInsert(): Int = R.layout.fragment_select_service

    private fun createOrder() {


        // The basket lives under one key; a copy with service and order type filled in is saved
        // under OrderDataWashNew, which intialize clears each time this screen starts.
        val res = Prefs.with(context).getObject("OrderDataWashNewBASKET", OrderData::class.java)

        if (res != null) {
            // serviceType was saved by the clicked card just before this call; 1 is regular, 2
            // urgent, and 1 is the fallback.
            res.service_type = Prefs.with(activity).getInt("serviceType", 1)
            res.order_type = 2
            Prefs.with(activity).save("OrderDataWashNew", res)
            var mMap = HashMap<String, Any>()
            mMap["service_type"] = res.service_type
            mMap["order_type"] = 2
            var sList = ArrayList<Any>()


            // Each product entry becomes one order item carrying both prices; service_type in the
            // outer map chooses between them.
            for (item in res.product!!.values) {
                var map = HashMap<String, Any?>()
                map["product_id"] = item.id
                map["quantity"] = item.quantity
                map["regular_price"] = item.regular_price
                map["urgent_price"] = item.urgent_price
                sList.add(map)
            }

            mMap["order_items"] = sList

            // Set before the request so the observer treats the next result as this click's order.
            isClicked = true

            laundryViewModel.createBasketOrder(activity!!, mMap) // create order


        } else {
            Toast.makeText(activity, "Please add product in cart", Toast.LENGTH_SHORT).show()
        }
    }

    private fun intialize() {

        Prefs.with(activity).remove("OrderDataWashNew")

        // Only the presence of the key matters, not its value, for choosing basket mode.
        if (arguments != null && arguments!!.containsKey("isFromBasket")) {

            requireView().rvMain.visibility = View.GONE
            requireView().rvSecondary.visibility = View.VISIBLE
            // Types 1 and 2 give the regular and urgent totals, matching the serviceType values
            // the cards save.
            requireView().tvRegularPrice.text =
                "AED " + CommonFunctions.getBasketTotal(activity!!, 1).toString()

            requireView().tvUrgentPrice.text =
                "AED " + CommonFunctions.getBasketTotal(activity!!, 2).toString()

            // setting up items in cart
            requireView().tvUrgentQuant.text =
                "${CommonFunctions.getBasketQuant(activity!!)} Items"

            requireView().tvRegularQuant.text =
                "${CommonFunctions.getBasketQuant(activity!!)} Items"

        } else {
            requireView().rvMain.visibility = View.VISIBLE
            requireView().rvSecondary.visibility = View.GONE
        }

        requireView().cardViewRegular.setOnClickListener {

            // In browse mode the product list opens without arguments; the other three cards
            // follow the same pattern with type 1 or 2.
            Prefs.with(activity).save("serviceType", 1)
            if (arguments != null && arguments!!.containsKey("isFromBasket")) {
                // create order code
                createOrder()
            } else {
                val laundryFrag = LaundryListFragment()
                CommonMethods.replaceFragmentWithBackStack(fragmentManager!!, laundryFrag)
            }

        }

        requireView().cardViewUrgent.setOnClickListener {
            Prefs.with(activity).save("serviceType", 2)


            if (arguments != null && arguments!!.containsKey("isFromBasket")) {
                // create order code
                createOrder()
            } else {
                val laundryFrag = LaundryListFragment()
                CommonMethods.replaceFragmentWithBackStack(fragmentManager!!, laundryFrag)
            }


        }

        requireView().cvSecondaryRegular.setOnClickListener {

            Prefs.with(activity).save("serviceType", 1)
            if (arguments != null && arguments!!.containsKey("isFromBasket")) {
                // create order code
                createOrder()
            } else {
                val laundryFrag = LaundryListFragment()
                CommonMethods.replaceFragmentWithBackStack(fragmentManager!!, laundryFrag)
            }

        }


        requireView().cvSecondaryUrgent.setOnClickListener {

            Prefs.with(activity).save("serviceType", 2)
            if (arguments != null && arguments!!.containsKey("isFromBasket")) {
                // create order code
                createOrder()
            } else {
                val laundryFrag = LaundryListFragment()
                CommonMethods.replaceFragmentWithBackStack(fragmentManager!!, laundryFrag)
            }

        }


        // Back navigation is left to the activity.
        requireView().ivBackArrow.setOnClickListener {
            activity!!.onBackPressed()
        }


    }


}
