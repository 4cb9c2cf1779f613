/*
 * Lists notifications from CommonViewModel in a RecyclerView and clears the app's posted
 * notifications when it opens. The observer on getNotifications() is attached before
 * notificationListing starts the fetch, so the result is not missed. Each emission builds a new
 * NotificationAdapter from data.data. The back arrow hands off to the activity's normal back
 * handling.
 */
package com.valvovo.washapp.fragments

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.valvovo.washapp.R
import com.valvovo.washapp.adapters.NotificationAdapter
import com.valvovo.washapp.viewModels.CommonViewModel
import kotlinx.android.synthetic.main.fragment_notification.*

class NotificationFragment : BaseFragment() {
    private var commonViewModel: CommonViewModel = CommonViewModel()
    override fun setLayoutToInsert() = R.layout.fragment_notification

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rvNotification.layoutManager = LinearLayoutManager(activity!!)
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        commonViewModel.getNotifications().observe(this, Observer {data->
            Log.i("GetUser",""+data)
            // A new adapter is created for each emission instead of updating the existing one.
            rvNotification.adapter = NotificationAdapter(data.data,activity!!,activity!! as AppCompatActivity)
        })
        commonViewModel.notificationListing(activity!!)
        ivBackArrow.setOnClickListener {
            activity!!.onBackPressed()
        }
        // Runs on every creation, so opening this screen always clears the status bar.
        cancelNotification()
    }

    fun cancelNotification() {
        val notificationManager = activity!!.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app has posted, not only those shown in the
        // list.
        notificationManager.cancelAll()
    }


}
