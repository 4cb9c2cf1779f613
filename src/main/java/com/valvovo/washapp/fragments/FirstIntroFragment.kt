/*
 * Shows one of three intro pages, choosing the image and caption from the position stored in its
 * arguments.
 */
package com.valvovo.washapp.fragments

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.valvovo.washapp.R

/**
 * One intro page, chosen by postion. The position is kept in the arguments, so a page the system
 * makes again through the no-argument constructor shows the same page.
 */
class FirstIntroFragment() : BaseFragment()
{
    constructor(postion: Int) : this()
    {
        arguments = Bundle().apply { putInt("postion", postion) }
    }

    /**
     * Read from the arguments on each use; requireArguments throws IllegalStateException if no
     * arguments were set, and a missing key reads as 0.
     */
    val postion: Int get() = requireArguments().getInt("postion")

    override fun setLayoutToInsert(): Int
    {
        return R.layout.fragment_first_intro
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        // Only 0 and 1 have their own pages, and any other value, such as 2 or -1, gets the
        // premium laundry image and caption.
        when (postion)
        {
            0 ->
            {
                requireView().findViewById<ImageView>(R.id.ivIntroLogo).setImageResource(R.drawable.intro)
                requireView().findViewById<TextView>(R.id.tvSpecialWashing).text = resources.getText(R.string.specialWashing)
            }
            1 ->
            {
                requireView().findViewById<ImageView>(R.id.ivIntroLogo).setImageResource(R.drawable.steamiron_splashscreen)
                requireView().findViewById<TextView>(R.id.tvSpecialWashing).text = resources.getText(R.string.steamIroning)
            }
            else ->
            {
                requireView().findViewById<ImageView>(R.id.ivIntroLogo).setImageResource(R.drawable.premiumlaundry_splashscreen)
                requireView().findViewById<TextView>(R.id.tvSpecialWashing).text = resources.getText(R.string.premiumlaundry)
            }
        }
    }
}
