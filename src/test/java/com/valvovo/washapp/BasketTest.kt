/*
 * Tests the basket path against the replacement server. The user picks products on MainActivity's
 * basket tab, sets quantities on BasketOrderActivity and chooses a regular or urgent service. Then
 * comes either a laundry or the no-laundry dialog. The helpers chain: basketOrder adds one Shirt
 * and one Suit and continues, basketServices continues once more into SelectServicesActivity, and
 * openBasketTab waits until entering the tab replaces its category list. Assertions read both the
 * screens and Prefs keys and the server's stored orders, so each test starts from a fresh signIn
 * user.
 */
package com.valvovo.washapp

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.activities.BasketOrderActivity
import com.valvovo.washapp.activities.MainActivity
import com.valvovo.washapp.activities.SelectServicesActivity
import com.valvovo.washapp.dialog.ShowLocations
import com.valvovo.washapp.fragments.AddToBasketFragment
import com.valvovo.washapp.fragments.LaundryListFragment
import com.valvovo.washapp.fragments.PickAndDeliveryFragment
import com.valvovo.washapp.fragments.SelectServicesFragment
import com.valvovo.washapp.model.HomeModel
import com.valvovo.washapp.model.OrderData
import com.valvovo.washapp.utils.CommonFunctions
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_add_to_basket.*
import kotlinx.android.synthetic.main.fragment_laundry_list.*
import kotlinx.android.synthetic.main.fragment_select_service.*
import kotlinx.android.synthetic.main.framgent_select_items.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class BasketTest : AppTest() {

    @Test
    fun buildsBasketAndSetsQuantities() {
        signIn()
        val order = basketOrder()
        val rows = order.findViewById<RecyclerView>(R.id.rvProducts)
        // Both products arrive at quantity 1 from basketOrder.
        assertEquals(listOf("Shirt", "Suit"), texts(rows, R.id.tvTraditional))
        click(row(rows, 0).findViewById(R.id.ivPlus))
        click(row(rows, 0).findViewById(R.id.ivPlus))
        // Two plus taps take Shirt from 1 to 3; minus on Suit's 1 leaves it at 1, as the expected
        // texts show.
        click(row(rows, 1).findViewById(R.id.ivMinus))
        assertEquals(listOf("3", "1"), texts(rows, R.id.tvNumOf))
        // The stored basket maps product id to quantity: Shirt is id 1 and Suit is id 5.
        assertEquals(mapOf(1 to 3, 5 to 1), prefs.getObject("OrderDataWashNewBASKET", OrderData::class.java)
                .product!!.values.associate { it.id to it.quantity })
        click(order.findViewById(R.id.btnAddContinue))
        val next = shadowOf(order).nextStartedActivity
        assertEquals(SelectServicesActivity::class.java.name, next.component!!.className)
        // The started intent carries isFromBasket as true.
        assertTrue(next.getBooleanExtra("isFromBasket", false))
    }

    @Test
    fun basketServiceTypeThenLaundry() {
        val user = signIn()
        val services = basketServices()
        val select = fragment<SelectServicesFragment>(services)
        assertEquals(View.VISIBLE, select.rvSecondary.visibility)
        // With one Shirt and one Suit in the basket, 36 and 55 are the regular and urgent totals
        // of those two, and 2 Items counts the products.
        assertEquals("AED 36", select.tvRegularPrice.text)
        assertEquals("AED 55", select.tvUrgentPrice.text)
        assertEquals("2 Items", select.tvRegularQuant.text)
        click(select.cvSecondaryUrgent)
        // The laundry list replaces SelectServicesFragment in frameLayoutCommon.
        waitFor { services.supportFragmentManager.findFragmentById(R.id.frameLayoutCommon) is LaundryListFragment }
        val list = fragment<LaundryListFragment>(services)
        waitFor { list.rvLaundryList.adapter != null }
        val order = server.orders.values.last { it.get("user_id").asInt == user.id }
        assertEquals(2, order.get("order_type").asInt)
        assertEquals(2, order.get("service_type").asInt)
        assertEquals(listOf("Sparkle Laundry"), texts(list.rvLaundryList, R.id.tvShopName))
        click(row(list.rvLaundryList, 0).findViewById(R.id.cardViewShop))
        waitFor { services.supportFragmentManager.findFragmentById(R.id.frameLayoutCommon) is PickAndDeliveryFragment }
        assertEquals(1, order.get("laundry_id").asInt)
        // Laundry 1 is written both to the server's order and to Prefs under Laundry_id.
        assertEquals(1, prefs.getInt("Laundry_id", 0))
        val pick = fragment<PickAndDeliveryFragment>(services).requireArguments()
        // PickAndDeliveryFragment receives the order's id and the basket flag as arguments.
        assertEquals(order.get("id").asInt, pick.getInt("id"))
        assertTrue(pick.getBoolean("isFromBasket"))
    }

    @Test
    fun noLaundryDialogSearchesAgainOrCloses() {
        // Area 4 makes the service tap end in the Laundry not available dialog, which notAvailable
        // checks.
        signIn(areaId = 4)
        val services = basketServices()
        click(fragment<SelectServicesFragment>(services).cvSecondaryRegular)
        val first = notAvailable()
        // The positive button dismisses the dialog and leaves the laundry list, whose location
        // field opens ShowLocations.
        click(first.getButton(AlertDialog.BUTTON_POSITIVE))
        assertFalse(first.isShowing)
        val list = fragment<LaundryListFragment>(services)
        click(list.etSelectLocation)
        val places = fragment<ShowLocations>(services).requireView().findViewById<RecyclerView>(R.id.rvLocationsList)
        waitFor { places.adapter!!.itemCount > 0 }
        // Chooses the row by its text, wherever it sits in the list.
        click(row(places, texts(places, R.id.tvLocationNames).indexOf("Al Nahda,Sharjah")).findViewById(R.id.rlLayout))
        val second = notAvailable()
        // An identity check: a new dialog is shown, not the first one again.
        assertTrue(second !== first)
        // The chosen location's area id, 5, is stored as area-id.
        assertEquals(5, prefs.getInt("area-id", 0))
        click(second.getButton(AlertDialog.BUTTON_NEGATIVE))
        // The negative button finishes SelectServicesActivity and starts MainActivity.
        assertTrue(services.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(services).nextStartedActivity.component!!.className)
    }

    @Test
    fun categoryTapWithBothScreensAlive() {
        signIn()
        // Kept as a controller so MainActivity's lifecycle can be driven by hand below.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java)).setup()
        val tab = fragment<AddToBasketFragment>(controller.get())
        waitFor { tab.rvAddToBasketVertical.adapter != null }
        val services = newOrder(controller.get())
        // As on a device, MainActivity stays alive under SelectServicesActivity, paused and stopped.
        controller.pause().stop()
        val items = openLaundry(services, "Fresh Fold")
        click(row(items.rvSelectItemsHorizontal, 1))
        // The items screen shows the tapped category's products, while the basket tab, still alive
        // underneath, keeps its own list unchanged.
        assertEquals(listOf("Shirt", "Trousers", "Kandura"), texts(items.rvSelectItemsVertical, R.id.tvTraditional))
        assertEquals(listOf("Shirt", "T-Shirt", "Trousers", "Bed Sheet"), texts(tab.rvAddToBasketVertical, R.id.tvTraditional))
        services.finish()
        // restart and then resume bring MainActivity back to the foreground before its tab is used
        // again.
        controller.restart().resume()
        openBasketTab(controller.get(), tab)
        // Taps the third category on the tab after returning; the list now follows that tap.
        click(row(tab.rvaddToBasketHorizontal, 2))
        assertEquals(listOf("Shirt", "Trousers", "Kandura", "Dress"), texts(tab.rvAddToBasketVertical, R.id.tvTraditional))
    }

    /** Counts and totals of a cart and a basket that nothing was saved to yet. */
    @Test
    fun nothingSavedCountsZero() {
        prefs.removeAll(context)
        // After removeAll, both counts, the basket total for argument 1 and the basket quantity
        // are 0.
        assertEquals(0, CommonFunctions.addProductCount(context))
        assertEquals(0, CommonFunctions.addProductBasketCount(context))
        assertEquals(0, CommonFunctions.getBasketTotal(context, 1))
        assertEquals(0, CommonFunctions.getBasketQuant(context))
    }

    /** MainActivity's basket tab: Shirt, then Suit from the second category, then Continue. */
    private fun basketOrder(): BasketOrderActivity {
        val main = launch(MainActivity::class.java)
        // Waits until the home data is cached in Prefs before the tab is read.
        waitFor { prefs.getObject("PREFSHOmeDATA", HomeModel::class.java) != null }
        val tab = fragment<AddToBasketFragment>(main)
        waitFor { tab.rvAddToBasketVertical.adapter != null }
        openBasketTab(main, tab)
        // tvPlus toggles: after one tap its text reads Remove.
        val add = { i: Int -> click(row(tab.rvAddToBasketVertical, i).findViewById(R.id.tvPlus)) }
        add(0)
        assertEquals("Remove", row(tab.rvAddToBasketVertical, 0).findViewById<TextView>(R.id.tvPlus).text)
        // Moves to the second category, whose first product is Suit.
        click(row(tab.rvaddToBasketHorizontal, 1))
        add(0)
        assertEquals(View.VISIBLE, tab.btnAddContinue.visibility)
        click(tab.btnAddContinue)
        return next(main) as BasketOrderActivity
    }

    /** The basket tab, until the product list it asks for on entering has come. */
    private fun openBasketTab(main: MainActivity, tab: AddToBasketFragment) {
        // The current adapter is kept so the wait can tell, by identity, when entering the tab has
        // set a new one.
        val chips = tab.rvaddToBasketHorizontal.adapter
        click(main.llBasket)
        waitFor { tab.rvaddToBasketHorizontal.adapter !== chips }
    }

    private fun basketServices(): SelectServicesActivity {
        val order = basketOrder()
        // Continues from BasketOrderActivity with quantities unchanged, so the basket holds one of
        // each product.
        click(order.findViewById(R.id.btnAddContinue))
        return next(order) as SelectServicesActivity
    }

    private fun notAvailable(): AlertDialog {
        // The wait ends on any showing dialog; the title check then proves it is the no-laundry
        // one.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Laundry not available", shadowOf(dialog).title)
        return dialog
    }
}
