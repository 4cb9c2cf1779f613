/*
 * Shows the user's orders from the view model in a list with pull-to-refresh. On activity creation
 * it binds the view model, observes its order list, then asks for the first load. Each result
 * stops the refresh spinner, replaces the backing list, toggles the empty-state text and sets a
 * new adapter. A swipe asks for orders again, passing false instead of true as the last argument.
 */
package com.valvovo.washapp.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvovo.washapp.R
import com.valvovo.washapp.adapters.NewOrderAddapter
import com.valvovo.washapp.model.PojoOrderListing
import com.valvovo.washapp.viewModels.SchdeuleViewModel

class HistoryFragment : BaseFragment() {
    private var laundryViewModel: SchdeuleViewModel = SchdeuleViewModel()
    var laundryNameArrayList = java.util.ArrayList<PojoOrderListing>()


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val rvNewOrder = requireView().findViewById<View>(R.id.rvNewOrder) as RecyclerView
        rvNewOrder.layoutManager = LinearLayoutManager(activity)

        // Replaces the field's initial instance with the one held by this fragment's view-model
        // store, so the observer and both getOrders calls use the same object.
        laundryViewModel = ViewModelProviders.of(this).get(SchdeuleViewModel::class.java)
        laundryViewModel.orderListMutableLiveData.observe(this,
                Observer<List<PojoOrderListing>> { laundryNames ->
                    val refresh: SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefresh)
                    refresh.isRefreshing = false
                    // Clearing before adding keeps only the latest result, so a refresh never adds
                    // the same orders twice.
                    laundryNameArrayList.clear()
                    laundryNameArrayList.addAll(laundryNames)
                    // The noAddress text is visible only when the result is empty.
                    requireView().findViewById<TextView>(R.id.noAddress).visibility = if (laundryNameArrayList.size != 0) View.GONE else View.VISIBLE

                    val adapter = NewOrderAddapter(laundryNameArrayList, activity!! as Context, activity as AppCompatActivity)
                    requireView().findViewById<RecyclerView>(R.id.rvNewOrder).adapter = adapter
                })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { laundryViewModel.getOrders(activity!!, 2, false) }
        // The first load passes true, while the swipe handler above passes false with the same
        // activity and 2.
        laundryViewModel.getOrders(activity!!, 2, true)
    }


    override fun setLayoutToInsert(): Int {
        return R.layout.fragment_new_order
    }
}
