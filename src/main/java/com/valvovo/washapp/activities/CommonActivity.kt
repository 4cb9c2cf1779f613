/*
 * Hosts one fragment, chosen by the "GOTO" string extra, in the frame frameLayoutCommon.
 * "Payment", "PickAndDelivery" and "Review" each get a fresh fragment whose arguments are built
 * from this intent's extras, then it is added in one committed transaction. Any other value, or no
 * extra, leaves the frame empty. The fragment is added in onCreate and nothing here removes or
 * replaces it.
 */
package com.valvovo.washapp.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.valvovo.washapp.R
import com.valvovo.washapp.fragments.PaymentFragment
import com.valvovo.washapp.fragments.PickAndDeliveryFragment
import com.valvovo.washapp.fragments.ReviewFragment

class CommonActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        setContentView(R.layout.activity_common)
        // Logs the target; a missing extra logs as "null".
        Log.i("GOTO", "" + intent.getStringExtra("GOTO"))
        if (intent.getStringExtra("GOTO") == "Payment") {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            val commonFragment = PaymentFragment()
            val bundle = Bundle()
            bundle.putBoolean("isFromBasket", true)
            // The float amount is passed on as text, e.g. 12.5f becomes "12.5"; a missing extra
            // becomes "0.0".
            bundle.putString("amount", "" + intent.getFloatExtra("amount", 0f))
            // A missing order id reaches the fragment as 0.
            bundle.putInt("id", intent.getIntExtra("id", 0))
            // Credits are always passed as 0 from this entry point.
            bundle.putInt("credits", 0)
            commonFragment.arguments = bundle
            fragmentTransaction.add(R.id.frameLayoutCommon, commonFragment)
            fragmentTransaction.commit()
        } else if (intent.getStringExtra("GOTO") == "PickAndDelivery") {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            val commonFragment = PickAndDeliveryFragment()
            val bundle = Bundle()
            bundle.putInt("id", intent.getIntExtra("id", 0))
            // Only the key's presence and value mark this as resuming an incomplete order; the
            // value repeats the key.
            bundle.putString("isFromInComplete", "isFromInComplete")
            commonFragment.arguments = bundle
            fragmentTransaction.add(R.id.frameLayoutCommon, commonFragment)
            fragmentTransaction.commit()
        } else if (intent.getStringExtra("GOTO") == "Review") {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            val commonFragment = ReviewFragment()
            val bundle = Bundle()
            bundle.putInt("id", intent.getIntExtra("id", 0))
            // Tells ReviewFragment it was opened for an incomplete order.
            bundle.putString("isFrom", "ReviewInComplete")
            // The address, date and time extras are copied through unchanged; any that are missing
            // are stored as null.
            bundle.putString("pickupAddress", intent.getStringExtra("pickupAddress"))
            bundle.putString("deliveryAddress", intent.getStringExtra("deliveryAddress"))
            bundle.putString("pickupDate", intent.getStringExtra("pickupDate"))
            bundle.putString("deliveryDate", intent.getStringExtra("deliveryDate"))
            bundle.putString("PickUpTime", intent.getStringExtra("PickUpTime"))
            bundle.putString("DropOffTime", intent.getStringExtra("DropOffTime"))
            bundle.putString("TimePick", intent.getStringExtra("TimePick"))
            bundle.putString("TimeDrop", intent.getStringExtra("TimeDrop"))
            commonFragment.arguments = bundle
            fragmentTransaction.add(R.id.frameLayoutCommon, commonFragment)
            fragmentTransaction.commit()
        }
    }
}
