/*
 * Shows a paged product catalogue as two lists: a two-column grid of categories and a vertical
 * list holding the products of one selected category. Each call to CommonViewModel.addToBasket
 * delivers its result through the getAddToBasket observer. A result whose first category has page
 * 0 rebuilds both lists and their adapters, while later pages are appended per category. The
 * "ProductList" broadcast switches the selected category, and the "AddedToBasket" broadcast shows
 * or hides the continue button from the basket count. Both receivers are registered in
 * onActivityCreated and unregistered in onDestroy.
 */
package com.valvovo.washapp.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.R
import com.valvovo.washapp.activities.BasketOrderActivity
import com.valvovo.washapp.adapters.BasketProductAdapter
import com.valvovo.washapp.adapters.SelectItemsRvHorizontalAdapter
import com.valvovo.washapp.model.PojoOrderCategory
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.PaginationScrollListener
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.CommonViewModel
import kotlinx.android.synthetic.main.fragment_add_to_basket.*
import kotlinx.android.synthetic.main.fragment_add_to_basket.view.*

class AddToBasketFragment : BaseFragment() {
    var commonViewModel = CommonViewModel()
    // Categories from the latest fresh load; each keeps its own product list, which grows as later
    // pages are appended.
    val serivcesArrayList = arrayListOf<PojoOrderCategory>()
    // The one list passed to BasketProductAdapter, so clearing and refilling it changes what the
    // vertical list shows.
    val namesArrayList = arrayListOf<Product>()
    var isBasketLoaded = false
    private var page = 0
    // Index into serivcesArrayList of the selected category; later pages append that category's
    // products to the vertical list.
    private var clicked = 0
    // Set while a later page is requested and cleared when any result arrives;
    // PaginationScrollListener reads it through isLoading().
    private var isLoading = false
    private var adapter: BasketProductAdapter? = null
    // Set by the getUserData observer: true when the user has no saved addresses.
    var noAddress=false
    var position=0;
    override fun setLayoutToInsert(): Int = R.layout.fragment_add_to_basket
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Clears stored pickup and drop choices, so the flow begins without earlier selections.
        Prefs.with(activity).remove("Pick_Time")
        Prefs.with(activity).remove("Pick_Address")
        Prefs.with(activity).remove("Drop_Time")
        Prefs.with(activity).remove("Drop_Address")

        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        commonViewModel.getUserData().observe(this, Observer {
            if (it.addresses.size > 0) {
                noAddress = false
            } else {
                noAddress = true

            }
        })
        // Starts the user fetch whose result reaches the getUserData observer above.
        commonViewModel.getUser(activity!!)
        context!!.registerReceiver(AddedToBasketbroadcastReceiver, IntentFilter("AddedToBasket"))
        context!!.registerReceiver(productbroadcastReceiver, IntentFilter("ProductList"))

        btnAddContinue.setOnClickListener {

            startActivity(
                Intent(activity, BasketOrderActivity::class.java)
                    .putExtra("isFromBasket", true)
            )

        }

        rvaddToBasketHorizontal.layoutManager = GridLayoutManager(activity, 2)
        commonViewModel.getAddToBasket().observe(this, Observer {
            pbBar.visibility = View.GONE
            isLoading = false
            // An empty result has no first element, so neither branch runs and only the spinner
            // and loading flag are reset.
            if (it.firstOrNull()?.page == 0) {
                namesArrayList.clear()
                btnAddContinue.visibility = View.GONE
                serivcesArrayList.clear()
                serivcesArrayList.addAll(it)
                // The vertical list starts with the first category's products.
                namesArrayList.addAll(it[0].products)
                rvaddToBasketHorizontal.adapter =
                    SelectItemsRvHorizontalAdapter(serivcesArrayList, activity!!)
                adapter = BasketProductAdapter(
                    namesArrayList,
                    activity!!, activity as AppCompatActivity
                )
                rvAddToBasketVertical.adapter = adapter
                // A fresh load drops the stored basket order data.
                Prefs.with(context).remove("OrderDataWashNewBASKET")
            } else if (it.isNotEmpty()) {
                // Category i of a later page is appended to stored category i, so both lists must
                // have the same category order.
                for (i in it.indices) {
                    serivcesArrayList[i].products.addAll(it[i].products)
                }
                namesArrayList.addAll(it[clicked].products)
                adapter!!.notifyData(it[clicked].products)
            }
        })

        // Uses the wrapper below, so an IndexOutOfBoundsException during layout is logged instead
        // of crashing.
        val layoutManager = WrapContentLinearLayoutManager(activity!!)
        rvAddToBasketVertical.layoutManager = layoutManager
        page = 0
        commonViewModel.addToBasket(activity!!, true, page)

        setScrollListener(layoutManager)


    }

    private val AddedToBasketbroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.getStringExtra("Added") == "AddedToBasketClicked") {
                if (CommonFunctions.addProductBasketCount(activity!!) > 0) {

                    requireView().btnAddContinue.visibility = View.VISIBLE

                } else
                    requireView().btnAddContinue.visibility = View.GONE
            }
        }
    }
    private fun setScrollListener(layoutManger: LinearLayoutManager) {

        requireView().rvAddToBasketVertical.addOnScrollListener(object :
            PaginationScrollListener(
                layoutManger
            ) {
            // Never reports a last page, so the size check in loadMoreItems alone decides whether
            // to request more.
            override fun isLastPage(): Boolean = false
            override fun isLoading(): Boolean = isLoading
            override fun loadMoreItems() {
                // More is requested only when the product count is a multiple of 10: with 20
                // products page goes up by one, with 17 nothing is requested, and an empty list
                // also counts.
                if (namesArrayList.size % 10 == 0) {
                    page = page + 1
                    isLoading = true
                    pbBar.visibility = View.VISIBLE
                    commonViewModel.addToBasket(activity!!, false, page)
                }
            }
        })


    }

    private val productbroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // SelectItemsFragment's chips send the same action; while another screen is on top
            // the position is not one of this list's.
            if (!isResumed) return
            // Defaults to category 0 when the extra is missing.
            clicked = intent.getIntExtra("ListOfProducts", 0)
            namesArrayList.clear()
            // Takes the category's accumulated products, including those from pages loaded
            // earlier.
            namesArrayList.addAll(serivcesArrayList.get(clicked).products)
            rvAddToBasketVertical.adapter!!.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registrations in onActivityCreated.
        activity!!.unregisterReceiver(productbroadcastReceiver)
        activity!!.unregisterReceiver(AddedToBasketbroadcastReceiver)

    }
    inner class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens")
            }
        }
    }
    override fun onResume() {
        super.onResume()
        Log.i("Resume", "Resume")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the page becomes visible, page 0 and the user data are requested again.
        if (isVisibleToUser) {
            if (!isBasketLoaded) {
                page = 0
                commonViewModel.addToBasket(activity!!, false, page)

                commonViewModel.getUser(activity!!)

                isBasketLoaded = false
            }
        }
    }

    // Builds a new adapter over the current namesArrayList and clears the stored basket order
    // data; it does not reorder the list itself.
    fun sortList(){
        if(commonViewModel!=null) {
            Prefs.with(context).remove("OrderDataWashNewBASKET");
            adapter = BasketProductAdapter(
                namesArrayList,
                activity!!, activity as AppCompatActivity
            )
            rvAddToBasketVertical.adapter = adapter
        }
    }
}
