/*
 * Hosts two tabs, New Orders and History, over nonSwipableViewPager through the inner tabAddapter.
 * Child fragments use childFragmentManager, so the pages belong to this fragment rather than to
 * the activity.
 */
package com.valvovo.washapp.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.valvovo.washapp.R
import kotlinx.android.synthetic.main.fragment_order.*

class OrderFragment : BaseFragment() {


    override fun setLayoutToInsert() = R.layout.fragment_order

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tabLayout!!.addTab(tabLayout!!.newTab().setText("New Orders"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("History"))
        nonSwipableViewPager!!.adapter = tabAddapter(childFragmentManager)
        // setupWithViewPager rebuilds the tabs from the adapter's getPageTitle values, so those
        // titles are what the tabs show.
        tabLayout!!.setupWithViewPager(nonSwipableViewPager)


    }

    inner class tabAddapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence {
            return if (position == 0) {
                "New Orders"
            } else {
                "History"
            }
        }

        /**
         * Position 0 gives a new NewOrderFragment and any other position gives HistoryFragment.
         * FragmentPagerAdapter calls this only when the fragment for a position is not already
         * held.
         */
        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                NewOrderFragment()
            }else {
                HistoryFragment()

            }
        }

        /**
         * Limits positions to 0 and 1, matching the two branches above.
         */
        override fun getCount() = 2
    }
}
