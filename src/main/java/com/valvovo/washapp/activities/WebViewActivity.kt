/*
 * Loads one page into the layout's WebView and finishes on the back arrow.
 */
package com.valvovo.washapp.activities

import android.os.Bundle
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.valvovo.washapp.R

import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Shows the page of the "link" extra under the "title" extra.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        tvTitle.text = intent.getStringExtra("title")
        ivBackArrow.setOnClickListener { finish() }
        // With a WebViewClient set, links the page follows open inside this WebView rather than in
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("link")!!)
    }
}
