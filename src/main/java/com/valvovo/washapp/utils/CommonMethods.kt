/*
 * Groups stateless UI helpers used across screens: a shake for rejected input, fragment
 * transactions on one shared container, tagged dialog display, and a run of upcoming dates.
 */
package com.valvovo.washapp.utils

import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.valvovo.washapp.R

import java.util.Calendar

/**
 * Every fragment helper puts the fragment into R.id.frameLayoutCommon of the host activity.
 */
object CommonMethods {

    fun shakeError(): Animation {
        val shake = TranslateAnimation(0f, 10f, 0f, 0f)
        shake.duration = 500
        // CycleInterpolator(7f) swings the 10-pixel offset out and back seven times, to both
        // sides, in 500 ms, about 71 ms a cycle.
        shake.interpolator = CycleInterpolator(7f)
        return shake
    }

    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        // Adds without a back-stack entry, so Back does not remove it.
        fragmentManager.beginTransaction().add(R.id.frameLayoutCommon, fragment).commit()
    }

    fun addFragmentwithBackStack(fragmentManager: FragmentManager, fragment: Fragment) {
        fragmentManager.beginTransaction().add(R.id.frameLayoutCommon, fragment).addToBackStack(null).commit()
    }

    fun replaceFragmentWithBackStack(fragmentManager: FragmentManager, fragment: Fragment) {
        // Replace removes what the container holds; the back-stack entry lets Back bring it back.
        fragmentManager.beginTransaction().replace(R.id.frameLayoutCommon, fragment).addToBackStack(null).commit()
    }

    fun showDialogFragmentWithoutAnimation(activity: AppCompatActivity, dialogFragment: DialogFragment) {
        // The tag is the class's simple name, so dialogs of one class share it.
        dialogFragment.show(activity.supportFragmentManager, dialogFragment.javaClass.simpleName)
    }

    /**
     * 30 consecutive days, the first one offsetDays after today.
     */
    fun getNext30Dates(offsetDays: Int): List<Calendar> {
        val dates = ArrayList<Calendar>()
        for (i in 0 until 30) {
            val calendar = Calendar.getInstance()
            // A fresh Calendar per day keeps today's time of day; offsetDays 2 gives today+2
            // through today+31, rolling over month ends.
            calendar.add(Calendar.DATE, offsetDays + i)
            dates.add(calendar)
        }
        return dates
    }
}
