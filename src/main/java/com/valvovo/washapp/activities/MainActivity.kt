/*
 * Hosts a five-page pager that a bottom tab bar drives instead of swipes. onClick maps each tab
 * view to a page index, clears every tab highlight through unSelectAll, then marks the chosen tab.
 * The Home, Schedule and More tabs also remove eight stored Prefs keys. A receiver registered in
 * onCreate and unregistered in onDestroy turns broadcast "CLICKED" values into tab clicks, so that
 * input follows the same path as a user's click. Back press returns to Home before it leaves the
 * activity.
 */
package com.valvovo.washapp.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.valvovo.washapp.R
import com.valvovo.washapp.fragments.AddToBasketFragment
import com.valvovo.washapp.fragments.BottomSheetFragment
import com.valvovo.washapp.fragments.HomeFragment
import com.valvovo.washapp.fragments.MoreFragment
import com.valvovo.washapp.fragments.Schedulefragment
import com.valvovo.washapp.utils.NonSwipableViewPager
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.CommonViewModel

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), View.OnClickListener {

    var commonViewModel: CommonViewModel = CommonViewModel()


    // FragmentPagerAdapter tags its pages as "android:switcher:<containerId>:<position>"
    private fun getCurrentFragment(): Fragment {
        // The tag is built from the visible page index, so at page 1 it ends in ":1". A
        // NullPointerException is thrown if no fragment with that tag is attached yet.
        val fragment = supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.nonSwipableViewPager + ":" + findViewById<NonSwipableViewPager>(R.id.nonSwipableViewPager).currentItem)
            ?: throw NullPointerException()
        return fragment 
    }
 
    override fun onClick(v: View?) {
        // The !! throws if a null view is passed.
        when (v!!.id) { 

            R.id.ivAddServices -> {
                BottomSheetFragment().show(supportFragmentManager, BottomSheetFragment().tag)
                // This only clears the highlights. The pager stays on its current page under the
                // sheet.
                unSelectAll()

            }

            R.id.llHome -> {

                // These eight keys are removed before the Home, Schedule and More tabs switch
                // pages. The Basket tab keeps them.
                Prefs.with(this).remove("Pick_Time")
                Prefs.with(this).remove("Pick_Address")
                Prefs.with(this).remove("Drop_Time")
                Prefs.with(this).remove("Drop_Address")
                Prefs.with(this).remove("PICKADDID")
                Prefs.with(this).remove("PICKADD")
                Prefs.with(this).remove("DROPADD")
                Prefs.with(this).remove("DROPADDID")
                unSelectAll()
                llHome.isSelected = true
                nonSwipableViewPager.currentItem = 0

            }
            R.id.llBasket -> {
                unSelectAll()

                llBasket.isSelected = true
                nonSwipableViewPager.currentItem = 1
                // The cast relies on getItem returning AddToBasketFragment at index 1. With
                // offscreenPageLimit at 5, the page is found by tag once it has been created.
                val fragment: AddToBasketFragment = getCurrentFragment() as AddToBasketFragment
                fragment.sortList()
            }

            R.id.llSchedule -> {
                Prefs.with(this).remove("Pick_Time")
                Prefs.with(this).remove("Pick_Address")
                Prefs.with(this).remove("Drop_Time")
                Prefs.with(this).remove("Drop_Address")
                Prefs.with(this).remove("PICKADDID")
                Prefs.with(this).remove("PICKADD")
                Prefs.with(this).remove("DROPADD")
                Prefs.with(this).remove("DROPADDID")
                unSelectAll()
                llSchedule.isSelected = true
                // Schedule is index 3. No tab in this handler sets index 2.
                nonSwipableViewPager.currentItem = 3
            }
            R.id.llMore -> {
                Prefs.with(this).remove("Pick_Time")
                Prefs.with(this).remove("Pick_Address")
                Prefs.with(this).remove("Drop_Time")
                Prefs.with(this).remove("Drop_Address")
                Prefs.with(this).remove("PICKADDID")
                Prefs.with(this).remove("PICKADD")
                Prefs.with(this).remove("DROPADD")
                Prefs.with(this).remove("DROPADDID")
                unSelectAll()

                llMore.isSelected = true
                nonSwipableViewPager.currentItem = 4
            }
        }

    }

    fun unSelectAll() {

        llHome.isSelected = false
        llBasket.isSelected = false
        llSchedule.isSelected = false
        llMore.isSelected = false
    }

    // Only "AddToBasket", "ScheduledOrder" and "HOME" act, and any other value is ignored.
    // performClick runs onClick, so the tab's Prefs clearing happens too.
    internal var broadcastReceiverForBottomsheet: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getStringExtra("CLICKED")
            if (action == "AddToBasket") {
                findViewById<LinearLayout>(R.id.llBasket).performClick()
            }
            if (action == "ScheduledOrder") {
                findViewById<LinearLayout>(R.id.llSchedule).performClick()
            }
            if (action == "HOME") {
                findViewById<LinearLayout>(R.id.llHome).performClick()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val decorView = window.decorView

        decorView.systemUiVisibility =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setContentView(R.layout.activity_main)
        // Any incoming "laundry_id" forwards all of the extras to LaundryDetails, which opens on
        // top of this activity.
        if (intent.hasExtra("laundry_id")) {
            startActivity(Intent(this@MainActivity, LaundryDetails::class.java).putExtras(intent))

        }

        val filter = IntentFilter("ADD_TO_BASKET")
        // This registration is paired with unregisterReceiver in onDestroy. Dropping either one
        // breaks the pairing.
        registerReceiver(broadcastReceiverForBottomsheet, filter)

        llHome.isSelected = true

        // A limit of 5 with 5 pages keeps every created page alive, so tag lookups and later
        // sortList calls reach the same fragment instances.
        nonSwipableViewPager.offscreenPageLimit = 5
        nonSwipableViewPager.adapter = tabAddapter(supportFragmentManager)
        llHome.setOnClickListener(this)
        llMore.setOnClickListener(this)

        llBasket.setOnClickListener(this)
        llSchedule.setOnClickListener(this)
        ivAddServices.setOnClickListener(this)

        if (intent.extras != null) {
            // Opening the sheet here runs unSelectAll, which clears the Home highlight set a few
            // lines above.
            if (intent.extras!!.getString("Selected") == "BottomSheet") {
                ivAddServices.performClick()
            }
        }
        findViewById<NonSwipableViewPager>(R.id.nonSwipableViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Every arrival on page 1, from a tab or from the receiver, calls addToBasket.
                if (position == 1) {
                    commonViewModel.addToBasket(this@MainActivity, true, 0)

                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }


    override fun onBackPressed() {
        // From any other page, the first back press clears the Prefs keys and shows page 0. Only a
        // press on page 0 finishes the activity.
        if (nonSwipableViewPager.currentItem != 0) {
            llHome.performClick()
        } else
            super.onBackPressed()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiverForBottomsheet)

    }

    inner class tabAddapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * These indexes must match the ones used in onClick and in the page listener.
         */
        override fun getItem(position: Int): Fragment {
            if (position == 0) return HomeFragment()
            else if (position == 1) return AddToBasketFragment()
            else if (position == 2) return androidx.fragment.app.Fragment()
            else if (position == 3) return Schedulefragment()
            else return MoreFragment()

        }

        override fun getCount(): Int {
            // This count must equal the number of branches in getItem. It is also the number of
            // pages that offscreenPageLimit keeps.
            return 5
        }

    }
}
