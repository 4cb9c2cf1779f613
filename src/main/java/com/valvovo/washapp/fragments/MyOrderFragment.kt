/*
 * Shows three pages (orders, profile and addresses) in a ViewPager, with a header row of three
 * clickable areas above it. A header click sets the pager's current item and highlights its tab.
 * The page-change listener does the same highlighting when the user swipes, so both paths end with
 * one selected title and one visible indicator. hideAll and unSelectAll reset the header before
 * one tab is marked. The starting tab comes from the "Clicked" argument and is shown by simulating
 * a click on its header area.
 */
package com.valvovo.washapp.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valvovo.washapp.R

class MyOrderFragment : BaseFragment(), View.OnClickListener {

    override fun setLayoutToInsert(): Int {
        return R.layout.fragement_my_order
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivBackArrow).setOnClickListener(this)

        requireView().findViewById<RelativeLayout>(R.id.rlOrder).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlProfile).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlAddress).setOnClickListener(this)

        // With only three pages, a limit of 3 keeps every page fragment alive while the user
        // swipes between them.
        requireView().findViewById<ViewPager>(R.id.viewPagerTabLayout).offscreenPageLimit = 3
        // Using childFragmentManager makes the page fragments children of this fragment, so their
        // lifetime follows it.
        requireView().findViewById<ViewPager>(R.id.viewPagerTabLayout).adapter =
            tabAddapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewPagerTabLayout).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Keeps the tab header in sync with the page shown
            override fun onPageSelected(position: Int) {
                // The listener reads currentItem instead of the position parameter; any page other
                // than 0 or 1 falls to the address branch, for example a swipe to page 2.
                if (requireView().findViewById<ViewPager>(R.id.viewPagerTabLayout).currentItem == 0) {
                    hideAll()
                    unSelectAll()
                    requireView().findViewById<TextView>(R.id.tvOrder).isSelected = true
                    requireView().findViewById<ImageView>(R.id.ivIndicatorOrder).visibility =
                        View.VISIBLE
                } else if (requireView().findViewById<ViewPager>(R.id.viewPagerTabLayout).currentItem == 1) {
                    hideAll()
                    unSelectAll()
                    requireView().findViewById<TextView>(R.id.tvProfile).isSelected = true
                    requireView().findViewById<ImageView>(R.id.ivIndicatorProfile).visibility =
                        View.VISIBLE
                } else {
                    hideAll()
                    unSelectAll()
                    requireView().findViewById<TextView>(R.id.tvAddress).isSelected = true
                    requireView().findViewById<ImageView>(R.id.ivIndicatorAddress).visibility =
                        View.VISIBLE
                }
            }

        })
        // Must run after the adapter and listener are set. arguments!! throws if the fragment was
        // created without a bundle. "Order" selects page 0, "Profile" or "ProfileFromVerify"
        // selects page 1, and anything else, including a missing key, selects page 2.
        when {
            arguments!!.getString("Clicked") == "Order" -> {
                requireView().findViewById<RelativeLayout>(R.id.rlOrder).performClick()
            }
            arguments!!.getString("Clicked") == "Profile" -> {
                requireView().findViewById<RelativeLayout>(R.id.rlProfile).performClick()
            }
            arguments!!.getString("Clicked") == "ProfileFromVerify" -> {
                requireView().findViewById<RelativeLayout>(R.id.rlProfile).performClick()
            }
            else -> {
                requireView().findViewById<RelativeLayout>(R.id.rlAddress).performClick()
            }
        }

    }

    /**
     * Each header branch sets the page index first; when that index differs from the current page,
     * onPageSelected also runs and repeats the highlighting.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlOrder -> {
                requireView().findViewById<ViewPager>(R.id.viewPagerTabLayout).currentItem = 0
                hideAll()
                requireView().findViewById<TextView>(R.id.tvOrder).isSelected = true
                requireView().findViewById<ImageView>(R.id.ivIndicatorOrder).visibility =
                    View.VISIBLE
            }
            R.id.rlProfile -> {
                requireView().findViewById<ViewPager>(R.id.viewPagerTabLayout).currentItem = 1
                hideAll()
                unSelectAll()
                requireView().findViewById<TextView>(R.id.tvProfile).isSelected = true
                requireView().findViewById<ImageView>(R.id.ivIndicatorProfile).visibility =
                    View.VISIBLE
            }
            R.id.rlAddress -> {
                requireView().findViewById<ViewPager>(R.id.viewPagerTabLayout).currentItem = 2
                hideAll()
                unSelectAll()
                requireView().findViewById<TextView>(R.id.tvAddress).isSelected = true
                requireView().findViewById<ImageView>(R.id.ivIndicatorAddress).visibility =
                    View.VISIBLE
            }
            // The back arrow hands off to the host activity's own back handling.
            R.id.ivBackArrow -> {
                activity!!.onBackPressed()
            }
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment does not exist yet and reuses
     * the kept fragment afterwards, so swiping does not create new instances.
     */
    inner class tabAddapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> OrderFragment()
                1 -> ProfileFragment()
                else -> AddressFragment()
            }
        }

        /**
         * This count must match the three getItem branches and the three header areas.
         */
        override fun getCount(): Int {
            return 3
        }

    }

    fun hideAll() {
        // GONE rather than INVISIBLE, so hidden indicators take up no layout space.
        requireView().findViewById<ImageView>(R.id.ivIndicatorAddress).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivIndicatorProfile).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivIndicatorOrder).visibility = View.GONE
    }

    fun unSelectAll() {
        // Clearing all three titles before one is marked keeps at most one selected when callers
        // use both helpers.
        requireView().findViewById<TextView>(R.id.tvOrder).isSelected = false
        requireView().findViewById<TextView>(R.id.tvProfile).isSelected = false
        requireView().findViewById<TextView>(R.id.tvAddress).isSelected = false
    }
}
