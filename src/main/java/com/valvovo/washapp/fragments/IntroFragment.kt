/*
 * Shows a three-page intro carousel with a dot indicator, then moves on to the address details
 * screen. onActivityCreated wires up the pager, its adapter, the indicator and both buttons. The
 * Next button advances one page at a time until the last page. On the last page, Next pushes
 * AfterIntroAddressDetailsFragment onto the back stack through CommonMethods, which the skip link
 * does from any page. A page-change listener sets skip visibility and the button label for each
 * page, and TabAdapter builds each page as a FirstIntroFragment for its position.
 */
package com.valvovo.washapp.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valvovo.washapp.R
import com.valvovo.washapp.utils.CommonMethods
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import kotlinx.android.synthetic.main.frgment_intro.*

class IntroFragment : BaseFragment() {

    override fun setLayoutToInsert(): Int {
        return R.layout.frgment_intro
    }

    // Views are reached through synthetic properties, so this setup needs the layout from
    // setLayoutToInsert to be inflated already; fragmentManager!! and activity!! assume the
    // fragment is attached.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewPager.currentItem = 0
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Index 2 is the last of the three pages from getCount; a tap on page 1 moves to
                // page 2, and a tap on page 2 leaves the intro.
                if (viewPager.currentItem < 2) {
                    viewPager.currentItem = viewPager.currentItem + 1
                } else {
                    CommonMethods.addFragmentwithBackStack(fragmentManager!!,AfterIntroAddressDetailsFragment())
                }
            }
        })
        tvSkip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CommonMethods.addFragmentwithBackStack(fragmentManager!!,AfterIntroAddressDetailsFragment())
            }

        })

        // A limit of 3 covers both other pages from any position, so all three pages stay alive
        // once created.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = TabAdapter(childFragmentManager)
        pageIndicatorView
            .setAnimationType(AnimationType.WORM)
        pageIndicatorView.selectedColor = ContextCompat.getColor(activity!!, R.color.textColor)
        pageIndicatorView.unselectedColor =
            ContextCompat.getColor(activity!!, R.color.browser_actions_bg_grey)
        pageIndicatorView.setViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // This reads viewPager.currentItem rather than position. Only the last page hides skip
            // and shows GET STARTED; INVISIBLE keeps the link's layout space.
            override fun onPageSelected(position: Int) {
                when {
                    viewPager.currentItem == 0 -> {
                        tvSkip.visibility = View.VISIBLE
                        btnNext.text = "NEXT"
                    }
                    viewPager.currentItem == 1 -> {
                        tvSkip.visibility = View.VISIBLE
                        btnNext.text = "NEXT"
                    }
                    viewPager.currentItem == 2 -> {
                        tvSkip.visibility = View.INVISIBLE
                        btnNext.text = "GET STARTED"
                    }
                }

            }

        })

    }

    inner class TabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * The page index is passed to the constructor; FragmentPagerAdapter calls this only for
         * positions it has not already added.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = FirstIntroFragment(position)
            return fragment
        }

        override fun getCount(): Int {
            return 3
        }

    }

}
