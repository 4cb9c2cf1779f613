/*
 * Confirms a placed order and offers three ways out, each started from a click listener on the
 * inflated view. The underlined home link finishes the task's activities and starts MainActivity
 * afresh. New Order reopens MainActivity with a "Selected" extra of "BottomSheet" and finishes the
 * current activity. View Order opens OrderDetailActivity for the order id passed in the fragment's
 * arguments.
 */
package com.valvovo.washapp.fragments

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.valvovo.washapp.R
import com.valvovo.washapp.activities.MainActivity
import com.valvovo.washapp.activities.OrderDetailActivity

class ConfirmationFragment : BaseFragment()
{
    override fun setLayoutToInsert(): Int
    {
        return R.layout.fragment_confirmation
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        // Assignment replaces all existing paint flags with the underline flag alone.
        requireView().findViewById<TextView>(R.id.tvHOme).paintFlags = Paint.UNDERLINE_TEXT_FLAG

        requireView().findViewById<TextView>(R.id.tvHOme).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                requireActivity().finishAffinity()
                startActivity(Intent(requireActivity(), MainActivity::class.java))
            }
        })

        requireView().findViewById<Button>(R.id.btnNewOrder).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                val intent = Intent(requireActivity(), MainActivity::class.java)
                intent.putExtra("Selected", "BottomSheet")
                // If MainActivity is already in the task, every activity above it is closed before
                // it gets this intent.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                requireActivity().finish()
            }
        })

        requireView().findViewById<Button>(R.id.btnViewOrder).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // requireArguments throws IllegalStateException if the fragment has no arguments,
                // and a missing "id" key reads as 0.
                startActivity(Intent(requireActivity(), OrderDetailActivity::class.java).putExtra("id", requireArguments().getInt("id")))
            }
        })
    }
}
