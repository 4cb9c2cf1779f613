/*
 * Shows the user's orders from SchdeuleViewModel in a RecyclerView with pull-to-refresh.
 * onActivityCreated attaches the LiveData observer before it asks for orders, so each result
 * clears and refills laundryNameArrayList, switches the empty-state view and attaches a new
 * adapter. setUserVisibleHint records whether this page is visible, and onResume uses that flag to
 * reload only the visible page.
 */
package com.valvovo.washapp.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.valvovo.washapp.R
import com.valvovo.washapp.adapters.NewOrderAddapter
import com.valvovo.washapp.model.PojoOrderListing
import com.valvovo.washapp.viewModels.SchdeuleViewModel
import kotlinx.android.synthetic.main.fragment_new_order.*

class NewOrderFragment : BaseFragment() {
    var laundryNameArrayList: ArrayList<PojoOrderListing> = ArrayList()
    // Replaced in onActivityCreated by the instance from ViewModelProviders, which is the one the
    // observer listens to.
    private var laundryViewModel: SchdeuleViewModel = SchdeuleViewModel()
    private  var isVisibleOn:Boolean=false

    override fun setLayoutToInsert() = R.layout.fragment_new_order

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rvNewOrder.layoutManager = LinearLayoutManager(activity!!)
        laundryViewModel = ViewModelProviders.of(this).get(SchdeuleViewModel::class.java)
        laundryViewModel.orderListMutableLiveData.observe(this, Observer {orderestListing ->
            swipeRefresh.isRefreshing = false
            laundryNameArrayList.clear()
            laundryNameArrayList.addAll(orderestListing)
            // An empty result shows the noAddress view. For example, size 0 gives VISIBLE, and any
            // other size hides it.
            noAddress.visibility = if (laundryNameArrayList.size != 0) View.GONE else View.VISIBLE
            rvNewOrder.adapter = NewOrderAddapter(laundryNameArrayList, activity!!, activity!! as AppCompatActivity)
        })
        swipeRefresh.setOnRefreshListener {
            // A swipe passes false where the first load passes true. Its result arrives through
            // the observer above.
            laundryViewModel.getOrders(activity!!, 1,false)
        }
        laundryViewModel.getOrders(activity!!, 1,true)

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Stored so that onResume can tell whether this page is the one currently shown.
        this.isVisibleOn= isVisibleToUser
    }

     override fun onResume() {
        super.onResume()
        // Hidden pages skip the reload. onActivityCreated runs before onResume, so the ViewModel
        // is already assigned here.
        if(isVisibleOn){
            laundryViewModel.getOrders(activity!!, 1,true)
        }

    }
}
