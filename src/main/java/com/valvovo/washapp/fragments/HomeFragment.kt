/*
 * Builds the home screen: a banner pager that moves on by itself every three seconds with three
 * dot indicators, a two-column grid of services, and a review dialog for an order named in the
 * home data. On activity creation it observes getBannerImages() and then calls bannerImages() to
 * load it. Each result fills the banner adapter, starts the timer, saves the data to Prefs under
 * "PREFSHOmeDATA", fills the service grid and may open ReviewDialog. A main-thread Handler drives
 * the timer, and onDestroyView clears it.
 */
package com.valvovo.washapp.fragments

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valvovo.washapp.R
import com.valvovo.washapp.adapters.BannerHolderAdapter
import com.valvovo.washapp.adapters.ServiceWeOfferAdapter
import com.valvovo.washapp.dialog.ReviewDialog
import com.valvovo.washapp.model.HomeModel
import com.valvovo.washapp.model.Service
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.utils.ViewPagerCustomDuration
import com.valvovo.washapp.viewModels.CommonViewModel

class HomeFragment:BaseFragment() {

     /**
      * Built directly rather than through a view-model provider, so it lives only as long as this
      * fragment instance.
      */
     var commonViewModel:CommonViewModel = CommonViewModel()
     /**
      * Backs the service grid and is cleared and refilled on each result.
      */
     val arrayListNames=ArrayList<Service>()
    // Runs the banner timer on the main thread, where the fragment is made.
    private val handler = Handler()


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Page 0 shows first, so the first dot starts highlighted.
        requireView().findViewById<ImageView>(R.id.ivdot1).setImageResource(R.drawable.rectangle_dots_white)
        requireView().findViewById<ImageView>(R.id.ivdot2).setImageResource(R.drawable.dot)
        requireView().findViewById<ImageView>(R.id.ivdot3).setImageResource(R.drawable.dot)
        var bannerList= ArrayList<String>()
        // Logs only whether a user_token is stored, never its value.
        Log.i("Access","token present: " + !Prefs.with(activity!!).getString("user_token", "").isNullOrEmpty())
        commonViewModel.getBannerImages().observe(this, Observer <HomeModel>{
            bannerList.clear()
            // Each banner entry is reduced to its image field.
            bannerList.addAll(it.banner_imgs.map { it.image })
            requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).adapter = BannerHolderAdapter(bannerList, activity!!)
            // Starts the timer only after the pager has an adapter, because the timer reads
            // adapter!!.count.
            setBannerAuto()
            Prefs.with(activity).save("PREFSHOmeDATA", it)
            arrayListNames.clear()
            arrayListNames.addAll(it.services)

            requireView().findViewById<RecyclerView>(R.id.rvServiceWeOffer).layoutManager=GridLayoutManager(activity,2)
            // Puts dimens_14 of space below and to the right of every service cell.
            requireView().findViewById<RecyclerView>(R.id.rvServiceWeOffer).addItemDecoration(MarginDecoration(resources.getDimension(R.dimen.dimens_14).toInt()))
            val serviceWeOfferAdapter= ServiceWeOfferAdapter(arrayListNames,activity!!,activity as AppCompatActivity)
            requireView().findViewById<RecyclerView>(R.id.rvServiceWeOffer).adapter=serviceWeOfferAdapter
            // The dialog opens only when both the order and its laundry_name are present; order.id
            // goes in as a number and OrderId as text.
            if (it.order!=null && it.order.laundry_name!=null) {
                showReviewDialog(it.order.id,
                    it.order.laundry_name,
                    it.order.OrderId.toString())
            }

        })
          // Asks for the data whose result reaches the observer above.
          commonViewModel.bannerImages(activity!!)


        requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager) .addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Pages 0, 1 and 2 highlight dots 1, 2 and 3; any other page leaves the dots as they
            // are.
            override fun onPageSelected(position: Int) {

                    if (requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).currentItem == 0) {
                        requireView().findViewById<ImageView>(R.id.ivdot1).setImageResource(R.drawable.rectangle_dots_white)
                        requireView().findViewById<ImageView>(R.id.ivdot2).setImageResource(R.drawable.dot)
                        requireView().findViewById<ImageView>(R.id.ivdot3).setImageResource(R.drawable.dot)
                    } else if (requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).currentItem == 1) {
                        requireView().findViewById<ImageView>(R.id.ivdot1).setImageResource(R.drawable.dot)
                        requireView().findViewById<ImageView>(R.id.ivdot2).setImageResource(R.drawable.rectangle_dots_white)
                        requireView().findViewById<ImageView>(R.id.ivdot3).setImageResource(R.drawable.dot)
                    } else if (requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).currentItem == 2) {
                        requireView().findViewById<ImageView>(R.id.ivdot2).setImageResource(R.drawable.dot)
                        requireView().findViewById<ImageView>(R.id.ivdot3).setImageResource(R.drawable.rectangle_dots_white)
                    }

            }

        })
        commonViewModel.getUser(activity!!)
    }


    /**
     * orderId receives order.id, while s carries order.OrderId as text.
     */
    private fun showReviewDialog(orderId: Int, laundryName: String, s: String) {
        val dialog = ReviewDialog(activity!!, orderId,
            laundryName, s)
        dialog.show()
    }

    /**
     * Schedules one step 3000 ms ahead; each step calls this method again, so the pager keeps
     * moving until the handler is cleared.
     */
    private fun setBannerAuto() {
        try {
            handler.postDelayed(object : Runnable {
                override fun run() {

                        if (requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager) != null) {
                            Log.i("BannerViewPager", "" + requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).adapter!!.count)
                            Log.i("BannerViewPager", "Current" + requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).currentItem)
                            // Each automatic page change animates over 1000 ms.
                            requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).setScrollDuration(1000)
                            // Moves forward one page, and from the last page jumps back to 0 with
                            // no animation; with 3 banners, page 0 goes to 1, and page 2 goes back
                            // to 0.
                            if (requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).currentItem != requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).adapter!!.count - 1) {
                                requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).setCurrentItem(requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).currentItem+1, true)
                            } else {
                                requireView().findViewById<ViewPagerCustomDuration>(R.id.BannerViewPager).setCurrentItem(0)
                            }
                        }


                    // Queues the next step 3000 ms later.
                    setBannerAuto()
                }
            }, 3000L)
        }catch (e:Exception){
            // Only catches failures from posting the task; code inside run is outside this try.
            e.printStackTrace()
        }

    }
    override fun setLayoutToInsert(): Int {
        return R.layout.fragment_home
    }

    // The timer moves this view's pager, so it stops with the view.
    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every pending callback and message, which ends the timer chain
        // before it can reach for a view that no longer exists.
        handler.removeCallbacksAndMessages(null)
    }
    /**
     * Adds spaceHeight pixels below and to the right of every item, including items in the last
     * row and column.
     */
    inner class MarginDecoration(private val spaceHeight: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State) {

            parent.getChildAdapterPosition(view)
            outRect.bottom = spaceHeight
            outRect.right = spaceHeight
        }
    }
}
