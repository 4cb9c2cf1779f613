package com.valvovo.washapp.activities

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.valvovo.washapp.R
import com.valvovo.washapp.fragments.MyOrderFragment
import com.valvovo.washapp.fragments.NotificationFragment

class OderProfileAddressActivity : AppCompatActivity() {


    val  myOrderFragment =MyOrderFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        setContentView(R.layout.activity_common)
        // The "Selected" extra is passed on as the "Clicked" argument, and is null when absent.
        // Only "Notification" shows NotificationFragment. Any other value, or none, shows
        // MyOrderFragment. A recreated activity keeps the fragment it restores.
        val action = intent.getStringExtra("Selected")
        Log.i("Action", " $action")
        val bundle = Bundle()

        bundle.putString("Clicked", action)

        myOrderFragment.setArguments(bundle)
        if (savedInstanceState != null)
            return
        if (action == "Notification")
            supportFragmentManager.beginTransaction().add(R.id.frameLayoutCommon, NotificationFragment()).commit()
        else
            supportFragmentManager.beginTransaction().add(R.id.frameLayoutCommon, myOrderFragment).commit()
    }
}
