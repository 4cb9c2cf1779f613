/*
 * Shows the saved basket as a list sorted by product name and lets the user go back to pick more
 * services. onCreate lays out the screen, then builds the toolbar, then fills the list from the
 * basket stored in Prefs, then wires the continue button. The list is read once in onCreate, so
 * changes made on the services screen only show when this activity is created again. The basket
 * must already be saved with a non-null product map.
 */
package com.valvovo.washapp.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.R
import com.valvovo.washapp.adapters.BasketQuantityAdapter
import com.valvovo.washapp.model.OrderData
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.utils.Prefs
import java.util.ArrayList

class BasketOrderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the layout draw behind the status bar while keeping stable insets.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basket_order)
        setupToolbar()
        intialize()
        setListner()
    }

    private fun setListner() {
        findViewById<Button>(R.id.btnAddContinue).setOnClickListener {
            // The isFromBasket extra tells SelectServicesActivity it was opened from the basket.
            startActivity(
                Intent(
                    this,
                    SelectServicesActivity::class.java
                ).putExtra("isFromBasket", true)
            )
        }
    }

    private fun intialize() {
        findViewById<RecyclerView>(R.id.rvProducts).layoutManager =
            LinearLayoutManager(this)
        // Reads the basket saved under the key "OrderDataWashNewBASKET".
        val orderData =
            Prefs.with(this).getObject<OrderData>("OrderDataWashNewBASKET", OrderData::class.java)
        val product = ArrayList<Product>()
        product.clear()
        // Only the map's values are kept, so the product keys are dropped; a null product map
        // throws here.
        product.addAll(orderData.product!!.values)
        // Compares names ignoring case, so "apron", "Bedsheet", "curtain" stay in that order even
        // though 'B' sorts before 'a' by code point. A product with a null name throws.
        product.sortWith(kotlin.Comparator { listItem: Product, listItem1: Product ->
            listItem.name!!.compareTo(
                listItem1.name!!,
                true
            )
        })
        findViewById<RecyclerView>(R.id.rvProducts).adapter =
            BasketQuantityAdapter(product, this)
    }


    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.back_arrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Returns the superclass result even after handling home, so other menu items still reach
        // the default handling.
        return super.onOptionsItemSelected(item)
    }
}
