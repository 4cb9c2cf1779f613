/*
 * Shows a laundry shop's header and lets the user browse its products by category, load more
 * products by page, and start an order. A product listing request fills the category list once.
 * Broadcasts from the adapters switch the selected category or report cart changes. Scrolling to
 * the end of the product list requests the next page for the selected category. The Continue
 * button sends the saved cart to create an order, and the reply opens the pickup and delivery
 * screen.
 */
package com.valvovo.washapp.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.valvovo.washapp.R
import com.valvovo.washapp.activities.ViewAllActivity
import com.valvovo.washapp.adapters.SelectItemsRvHorizontalAdapter
import com.valvovo.washapp.adapters.SelectItemsRvVerticalAdapter
import com.valvovo.washapp.model.Category
import com.valvovo.washapp.model.LaundryList
import com.valvovo.washapp.model.OrderData
import com.valvovo.washapp.model.PojoOrderCategory
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.LaundryViewModel

class SelectItemsFragment : BaseFragment() {

    /**
     * Set from the id returned by order creation, and exposed through getOrderId and setOrderId.
     */
    private var orderId: Int = 0
    /**
     * Set only by the Continue button, so the createOrder observer opens the next screen only
     * after a press and not when LiveData hands it an earlier value.
     */
    private var isClicked = false
    private var laundryViewModel = LaundryViewModel()
    /**
     * Categories, each holding its cached products. The horizontal adapter is given this same
     * instance, so in-place changes followed by notifyDataSetChanged update it.
     */
    private val serivcesArrayList: ArrayList<PojoOrderCategory> = ArrayList()
    /**
     * The product list that is shown. It is changed in place with clear and addAll because the
     * vertical adapter holds this instance.
     */
    private var namesArrayList: ArrayList<Product> = ArrayList()
    private var namesArrayListPaging: ArrayList<Product> = ArrayList()
    /**
     * Index of the selected category in serivcesArrayList.
     */
    private var clicked: Int = 0
    /**
     * Index of the category that was selected when the last page request went out, so a late reply
     * is cached under the right category.
     */
    private var pagingClicked: Int = 0
    /**
     * True while a page request is pending. It blocks further requests until the paging observer
     * clears it.
     */
    var isLoading = false
    /**
     * Last page number requested for the selected category. A category switch resets it to 0.
     */
    var page = 0
    /**
     * Paging request parameters. category_id is set on the first load and on each category switch,
     * while laundry_id and page are set on each request.
     */
    val mapPaging = HashMap<String, Int>()

    override fun setLayoutToInsert(): Int {
        return R.layout.framgent_select_items
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.i("CallFor", "OnCreated selectitem list")
        val layoutManager = LinearLayoutManager(activity)

        // Both receivers are registered on the activity and unregistered only in onDestroy.
        var intentFilter = IntentFilter("Plus")
        activity!!.registerReceiver(broadcastReceiver, intentFilter)

        intentFilter = IntentFilter("ProductList")
        activity!!.registerReceiver(broadcastReceiverProducts, intentFilter)

        requireView().findViewById<ImageView>(R.id.ivBackArrow)
                .setOnClickListener {
                    activity!!.onBackPressed()
                }
        requireView().findViewById<RecyclerView>(R.id.rvSelectItemsHorizontal).layoutManager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(R.id.rvSelectItemsVertical).layoutManager = layoutManager

        // Scoped to the fragment, so the ViewModel and its LiveData survive when only the view is
        // rebuilt.
        laundryViewModel = ViewModelProviders.of(this).get(LaundryViewModel::class.java)
        // The observer outlives the view, so a view made again on return keeps it; a second one
        // would be handed the last page again.
        if (!laundryViewModel.paging.hasObservers()) laundryViewModel.paging.observe(this, Observer {
            Log.i("PAGINATION", "PRODUCT  :  " + Gson().toJson(it))
            requireView().findViewById<ProgressBar>(R.id.pbBarSelectItems).visibility = View.GONE
            isLoading = false
            Log.i("PAGEE", it.toString())
            // Paged products are appended to the cached list of the category they were requested
            // for, so switching away and back keeps pages already loaded. They join the shown list
            // only while that category is still the selected one.
            serivcesArrayList[pagingClicked].products.addAll(it)
            if (pagingClicked == clicked) namesArrayList.addAll(it)
            requireView().findViewById<RecyclerView>(R.id.rvSelectItemsVertical).adapter!!.notifyDataSetChanged()
        })

        requireView().findViewById<RecyclerView>(R.id.rvSelectItemsHorizontal).adapter = SelectItemsRvHorizontalAdapter(serivcesArrayList, activity!!)
        requireView().findViewById<RecyclerView>(R.id.rvSelectItemsVertical).adapter = SelectItemsRvVerticalAdapter(namesArrayList, activity!!, activity as AppCompatActivity)

        // The categories are already loaded when the view is rebuilt, so they are not observed
        // again and the Continue button is shown at once.
        if (serivcesArrayList.size == 0) {
            laundryViewModel.products.observe(this, Observer {
                if (it.isNotEmpty()) {
                    // Paging starts with the first category, which is also the one shown first.
                    mapPaging["category_id"] = it[0].id
                    namesArrayList.clear()
                    serivcesArrayList.addAll(it)
                    requireView().findViewById<RecyclerView>(R.id.rvSelectItemsHorizontal).adapter?.notifyDataSetChanged()
                    if (it.isNotEmpty())
                        namesArrayList.addAll(it[0].products)
                    requireView().findViewById<RecyclerView>(R.id.rvSelectItemsVertical).adapter?.notifyDataSetChanged()
                }
            })
        } else {
            requireView().findViewById<Button>(R.id.btnSelectItemsContinue).visibility = View.VISIBLE
        }



        // The ShopName argument holds a LaundryList as JSON. It throws if the argument is missing.
        val fromJson = Gson().fromJson(arguments!!.getString("ShopName"), LaundryList::class.java)
        requireView().findViewById<TextView>(R.id.tvShopName).text = fromJson.name
        if (!fromJson.logo.isNullOrEmpty())
            Glide.with(activity!!).load("https://media.cleanline.example:8001/api/image?filename=" + (fromJson.logo)).into(requireView().findViewById(R.id.ivImage))
        else {
            Glide.with(activity!!).load(R.drawable.app_logo_placeholder).into(requireView().findViewById(R.id.ivImage))
        }
        if (fromJson.badge != null)
            requireView().findViewById<SimpleDraweeView>(R.id.ivbadge).setImageURI(Uri.parse("https://media.cleanline.example:8001/api/image?filename=" + (fromJson.badge)), activity)

        // Joins the category names with ", ". For categories Wash and Iron, cat goes from "" to
        // "Wash" to "Wash, Iron".
        var cat: String? = ""
        for (category: Category in fromJson.categories!!) {
            cat = if (cat == "") {
                category.name
            } else {
                cat + ", " + category.name
            }
        }
        requireView().findViewById<TextView>(R.id.tvDescription).text = cat
        requireView().findViewById<RatingBar>(R.id.ratingBar).rating = fromJson.rating


        // Products are fetched only on the first creation. ShopID falls back to 0 when absent.
        if (serivcesArrayList.size == 0)
            laundryViewModel.productListing(activity!!, arguments!!.getInt("ShopID", 0))

        laundryViewModel.createOrder().observe(this, Observer {
            if (isClicked) {
                isClicked = false
                orderId = it.id
                val bundle = Bundle()
                bundle.putInt("id", it.id)
                val pickAndDeliveryFragment = PickAndDeliveryFragment()
                pickAndDeliveryFragment.arguments = bundle
                CommonMethods.replaceFragmentWithBackStack(fragmentManager!!, pickAndDeliveryFragment)
            }
        })

        requireView().findViewById<TextView>(R.id.tvViewAll).setOnClickListener {
            startActivity(Intent(activity!!, ViewAllActivity::class.java).putExtra("ShopID", arguments!!.getInt("ShopID", 0)))
        }

        // Builds the order from the cart saved in Prefs. An empty cart (no saved OrderData) only
        // shows a toast.
        requireView().findViewById<Button>(R.id.btnSelectItemsContinue).setOnClickListener {
            val orderData = Prefs.with(context).getObject<OrderData>("OrderDataWashNew", OrderData::class.java)
            if (orderData != null) {
                orderData.laundry_id = arguments!!.getInt("ShopID", 0)
                // The service type falls back to 1 and the order type is fixed at 1. Both are
                // written back to Prefs before the request is sent.
                orderData.service_type = Prefs.with(activity).getInt("serviceType",1)
                orderData.order_type = 1
                Prefs.with(activity).save("OrderDataWashNew", orderData)
                val mapOrderHeader = HashMap<String, Any>()
                mapOrderHeader["laundry_id"] = orderData.laundry_id
                mapOrderHeader["service_type"] = orderData.service_type
                mapOrderHeader["order_type"] = orderData.order_type
                // The area id falls back to 0 when it was never saved.
                mapOrderHeader["area_id"] = Prefs.with(activity).getInt("area-id", 0)
                val order_item = ArrayList<Any?>()
                // Each cart product becomes one item map. This throws if the saved OrderData has
                // no product map.
                for (value: Product in orderData.product!!.values) {
                    val value1 = HashMap<String, Any>()
                    value1["product_id"] = value.id
                    value1["quantity"] = value.quantity
                    value1["regular_price"] = value.regular_price
                    value1["urgent_price"] = value.urgent_price
                    order_item.add(value1)
                }
                mapOrderHeader["order_items"] = order_item
                // Must be set before the request so that the createOrder observer acts on the
                // reply.
                isClicked = true
                laundryViewModel.createOrder(activity!!,mapOrderHeader)
            } else {
                Toast.makeText(activity, "Please add product in cart", Toast.LENGTH_SHORT).show()
            }
        }

        var pastVisibleItems = 0
        var visibleItemCount = 0
        var totalItemCount = 0
        // Requests the next page of products once the list has been scrolled to its end
        requireView().findViewById<RecyclerView>(R.id.rvSelectItemsVertical).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                    if (!isLoading) {
                        // The end is reached when the visible count plus the first visible
                        // position covers every item. For example, 5 visible items from position
                        // 15 out of 20 items gives 20 >= 20, which requests a page.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // page starts at 0, so the first request for a category asks for page
                            // 1.
                            page++
                            isLoading = true
                            requireView().findViewById<ProgressBar>(R.id.pbBarSelectItems).visibility = View.VISIBLE
                            mapPaging["laundry_id"] = arguments!!.getInt("ShopID",0)
                            mapPaging["page"] = page
                            pagingClicked = clicked
                            Log.i("LLL", "" + mapPaging["category_id"])
                            laundryViewModel.productPaging(activity!!, mapPaging)
                        }
                    }
                }
            }
        })
    }

    /**
     * Undoes the two registrations made in onActivityCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity!!.unregisterReceiver(broadcastReceiver)
        activity!!.unregisterReceiver((broadcastReceiverProducts))
    }

    private fun setScrollListener(linearLayoutManager: LinearLayoutManager) {

    }

    /**
     * Reacts to the "Plus" broadcast. The Continue button is shown while the cart count from
     * CommonFunctions is above 0 and hidden otherwise.
     */
    internal var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("clicked") == "plus") {
                if (CommonFunctions.addProductCount(activity!!)!! > 0) {
                    requireView().findViewById<Button>(R.id.btnSelectItemsContinue).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<Button>(R.id.btnSelectItemsContinue).visibility = View.GONE
                }
            }
        }


    }

    /**
     * Reacts to the "ProductList" broadcast by switching the selected category. A missing extra
     * means position 0, and an out-of-range index is ignored.
     */
    internal var broadcastReceiverProducts: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val position = intent.getIntExtra("ListOfProducts", 0)
            if (position !in serivcesArrayList.indices) {
                return
            }
            clicked = position
            namesArrayList.clear()
            // Shows the products already cached for the chosen category, including pages loaded
            // earlier.
            namesArrayList.addAll(serivcesArrayList[clicked].products)
            // The new category's paging restarts at page 1 on the next scroll to the end.
            page = 0
            mapPaging["category_id"] = serivcesArrayList[clicked].id
            Log.i("IIDD", "" + mapPaging["category_id"])
            // Creates a fresh adapter over the same namesArrayList instance.
            requireView().findViewById<RecyclerView>(R.id.rvSelectItemsVertical).adapter = SelectItemsRvVerticalAdapter(namesArrayList, activity!!, activity as AppCompatActivity)
            requireView().findViewById<RecyclerView>(R.id.rvSelectItemsVertical).adapter!!.notifyDataSetChanged();
        }
    }

    fun getOrderId(): Int {
        return orderId
    }

    fun setOrderId(orderId: Int) {
        this.orderId = orderId
    }


}
