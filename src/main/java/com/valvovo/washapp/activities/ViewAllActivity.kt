/*
 * Shows a paged list of reviews for the shop whose id arrives in the intent extra "ShopID", which
 * defaults to 0. intialize observes the view model's live data and requests page 0. It then
 * attaches a scroll listener that asks for the next page, while swipe-to-refresh resets to page 0.
 * The shared page counter tells the observer whether a response replaces the list or is appended.
 * isLoading is set by the scroll listener and cleared by every response, so only one page request
 * is in flight at a time.
 */
package com.valvovo.washapp.activities

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvovo.washapp.R
import com.valvovo.washapp.adapters.ReviewAdapter
import com.valvovo.washapp.model.Detail
import com.valvovo.washapp.model.ReviewResponse
import com.valvovo.washapp.utils.PaginationScrollListener
import com.valvovo.washapp.viewModels.ReviewsViewsModel
import kotlinx.android.synthetic.main.activity_view_all.*

@Suppress("DEPRECATION")
class ViewAllActivity : AppCompatActivity() {
    val layoutManger = LinearLayoutManager(this)
    private var adapter: ReviewAdapter? = null

    var detailList: MutableList<Detail> = ArrayList()
    var detailList2: MutableList<Detail> = ArrayList()

    private var isLoading = false
    private var page = 0;
    // This default instance is replaced in intialize by the lifecycle-scoped one; the refresh
    // lambda reads this field when it fires, so it uses the replacement.
    private var laundryViewModel = ReviewsViewsModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all)
        setupToolbar()
        intialize()
    }

    private fun intialize() {
        rvReviews.layoutManager = layoutManger
        // page is reset to 0 before the request so the observer rebuilds the adapter instead of
        // appending to the current list.
        swipeRefresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            var mOption = HashMap<String, Any>()
            mOption["laundry_id"] = intent.getIntExtra("ShopID", 0)
            mOption["limit"] = 100
            var LAUNDRY_ID = intent.getIntExtra("ShopID", 0)
            page = 0
            laundryViewModel.laundryReviwList(this, LAUNDRY_ID, false, page)
        })

        // This must come before observe and the first request, otherwise responses would arrive on
        // an instance nobody is observing.
        laundryViewModel = ViewModelProviders.of(this).get(ReviewsViewsModel::class.java)
        laundryViewModel.reviwesMutableLiveData.observe(
            this,
            Observer<ReviewResponse> { response ->
                isLoading = false
                pbBarReviews.visibility = View.GONE
                swipeRefresh.isRefreshing = false
                // A page-0 response builds a fresh adapter. Later pages go to notifyData and rely
                // on an earlier page-0 response having created the adapter.
                if (page == 0) {
                    detailList = response.detail as MutableList<Detail>
                    adapter = ReviewAdapter(
                        response.detail,
                        this
                    )
                    rvReviews.adapter = adapter
                } else {
                    adapter!!.notifyData(response.detail as MutableList<Detail>)
                }
                // detailList is only reassigned on page-0 responses, so the empty view reflects
                // the first page. For example, a first page with 3 reviews hides noData even if
                // later pages come back empty.
                noData.visibility = if (detailList.size > 0) View.GONE else View.VISIBLE
            })
        var mOption = HashMap<String, Any>()
        val LAUNDRY_ID = intent.getIntExtra("ShopID", 0)
        Log.i("LAUNDRY_ID", "" + LAUNDRY_ID)
        mOption["laundry_id"] = LAUNDRY_ID
        mOption["limit"] = 100
        page = 0
        // The initial load passes true as the third argument, while refresh and paging pass false.
        laundryViewModel.laundryReviwList(this, LAUNDRY_ID, true, page)
        setScrollListener(layoutManger, LAUNDRY_ID)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.back_arrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    // The toolbar's home arrow, shown by setupToolbar, maps to back navigation, and the call still
    // falls through to the superclass.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id: Int? = item?.getItemId()
        if (id != null) {
            if (id == android.R.id.home) {
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setScrollListener(manager: LinearLayoutManager, LAUNDRY_ID: Int) {
        rvReviews.addOnScrollListener(object : PaginationScrollListener(manager) {
            // Returning false means the listener never treats the list as finished; only isLoading
            // stops repeated requests.
            override fun isLastPage(): Boolean {
                return false
            }

            override fun isLoading(): Boolean = this@ViewAllActivity.isLoading

            override fun loadMoreItems() {
                // page is incremented before the request, so the matching response reaches the
                // observer with page above 0 and is appended.
                page++
                this@ViewAllActivity.isLoading = true
                pbBarReviews.visibility = View.VISIBLE
                laundryViewModel.laundryReviwList(this@ViewAllActivity, LAUNDRY_ID, false, page)
            }
        })
    }

}
