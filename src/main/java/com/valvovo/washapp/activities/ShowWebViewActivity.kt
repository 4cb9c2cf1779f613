package com.valvovo.washapp.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import gateway.CardGateway

/**
 * Card checkout for the order in the "order_id" extra. The gateway's answer goes out as the
 * "Status" broadcast that PaymentFragment waits for, and any answer but success also opens
 * StatusShowActivity.
 */
class ShowWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val answer = CardGateway.checkout(intent.getStringExtra("order_id"))
        sendBroadcast(Intent("Status").setPackage(packageName)
                .putExtra("status", answer.status)
                .putExtra("tracking_id", answer.trackingId))
        if (answer.status != CardGateway.SUCCESS) {
            startActivity(Intent(this, StatusShowActivity::class.java).putExtra("transStatus", answer.status))
        }
        finish()
    }
}
