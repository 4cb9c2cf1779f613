/*
 * Robolectric tests for the home screen, for the new-order path from service choice through the
 * laundry list to item selection, and for a laundry's review list. Each test signs in and seeds
 * orders or ratings through call and server. It then launches activities and checks views, prefs
 * and server records. newOrder and openLaundry are shared steps, and newOrder waits for the home
 * data to be saved in prefs before it taps the add button. openLaundry takes the
 * SelectServicesActivity that newOrder returns and goes on to the item categories of one laundry.
 */
package com.valvovo.washapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.activities.AfterSignupAddressDefaultActivity
import com.valvovo.washapp.activities.MainActivity
import com.valvovo.washapp.activities.SelectServicesActivity
import com.valvovo.washapp.activities.ViewAllActivity
import com.valvovo.washapp.dialog.ReviewDialog
import com.valvovo.washapp.fragments.BottomSheetFragment
import com.valvovo.washapp.fragments.HomeFragment
import com.valvovo.washapp.fragments.LaundryListFragment
import com.valvovo.washapp.fragments.PickAndDeliveryFragment
import com.valvovo.washapp.fragments.SelectItemsFragment
import com.valvovo.washapp.fragments.SelectServicesFragment
import com.valvovo.washapp.model.HomeModel
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_after_signup_addressdetails.etSelectLocation
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.fragment_laundry_list.*
import kotlinx.android.synthetic.main.fragment_select_service.*
import kotlinx.android.synthetic.main.framgent_select_items.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat

class HomeAndLaundryTest : AppTest() {

    @Test
    fun homeShowsBannersServicesAndRatingPrompt() {
        signIn()
        // The order is placed through the API, as the item screen would place it, and then moved
        // to status 8. Other tests here read status 8 as a completed order, which is what should
        // bring up the rating prompt checked below.
        val order = call("POST", "api/order", prefs.getString("user_token", ""), mapOf("laundry_id" to 2, "service_type" to 1,
                "order_type" to 1, "area_id" to 1, "order_items" to listOf(mapOf("product_id" to 1, "quantity" to 2))))
        server.setOrderStatus(order.get("id").asInt, 8)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = fragment<HomeFragment>(main.get())
        // The services adapter being set is taken as the sign that the home data has loaded, and
        // the banner, prefs and dialog checks that follow depend on it.
        waitFor { home.rvServiceWeOffer.adapter != null }
        assertEquals(3, home.BannerViewPager.adapter!!.count)
        assertEquals(listOf("Wash & Iron", "Dry Clean", "Iron Only", "Urgent"), texts(home.rvServiceWeOffer, R.id.tvService))
        // Reading days back from the HomeModel stored in prefs shows that the home response was
        // saved under that key.
        assertEquals(2, prefs.getObject("PREFSHOmeDATA", HomeModel::class.java).days[0].day)
        val dialog = ShadowDialog.getLatestDialog() as ReviewDialog
        assertTrue(dialog.isShowing)
        assertEquals("Rate Fresh Fold", dialog.findViewById<TextView>(R.id.title).text)
        // After 3000 ms idle the banner pager is expected to have moved from item 0 to item 1 by
        // itself.
        idleFor(3000)
        assertEquals(1, home.BannerViewPager.currentItem)
        // Leaving the app while the next banner move is due.
        main.pause().stop().destroy()
        // A second 3000 ms idle lets a banner move that was already due run after the activity is
        // destroyed, and the test only needs nothing to throw.
        idleFor(3000)
    }

    @Test
    fun newOrderListsLaundriesOfDefaultAddressArea() {
        // areaId 4 gives the default address area 4, and the checks below expect the laundry list
        // and the area-id pref to use it.
        signIn(areaId = 4)
        val services = newOrder()
        val select = fragment<SelectServicesFragment>(services)
        assertEquals(View.VISIBLE, select.rvMain.visibility)
        // The regular card is the service choice stored as serviceType 1.
        click(select.cardViewRegular)
        val list = fragment<LaundryListFragment>(services)
        waitFor { list.rvLaundryList.adapter != null }
        assertEquals(listOf("Fresh Fold", "Pure Press"), texts(list.rvLaundryList, R.id.tvShopName))
        // A laundry's description is its service names joined with a comma and a space.
        assertEquals("Wash & Iron, Iron Only", texts(list.rvLaundryList, R.id.tvDescription)[0])
        assertEquals(4, prefs.getInt("area-id", 0))
        assertEquals(1, prefs.getInt("serviceType", 0))
        assertEquals(View.GONE, list.noData.visibility)
    }

    @Test
    fun viewAllShowsLaundryReviews() {
        signIn()
        val token = prefs.getString("user_token", "")
        val order = call("POST", "api/order", token, mapOf("laundry_id" to 2, "service_type" to 1, "area_id" to 1,
                "order_items" to listOf(mapOf("product_id" to 2, "quantity" to 1))))
        server.setOrderStatus(order.get("id").asInt, 8)
        // Rating the completed order with a review gives the laundry's review list one entry to
        // show.
        call("POST", "api/order/rating", token, mapOf("order_id" to order.get("id").asInt, "rating" to 4, "review" to "Crisp shirts"))
        val services = newOrder()
        val items = openLaundry(services, "Fresh Fold")
        click(items.tvViewAll)
        val reviews = next(services) as ViewAllActivity
        val list = reviews.findViewById<RecyclerView>(R.id.rvReviews)
        waitFor { list.adapter != null }
        assertEquals("Crisp shirts", texts(list, R.id.tvDescription)[0])
        // DateFormat.parse reads only the leading yyyy-MM-dd part of created_at and ignores any
        // time text after it, so the expected cell is that day reformatted as dd-MMM-yy.
        val day = SimpleDateFormat("yyyy-MM-dd").parse(server.reviews.values.last().get("created_at").asString)
        assertEquals(SimpleDateFormat("dd-MMM-yy").format(day), texts(list, R.id.tvTime)[0])
        assertEquals(View.GONE, reviews.findViewById<View>(R.id.noData).visibility)
    }

    @Test
    fun picksItemsAndCreatesOrder() {
        val user = signIn()
        val services = newOrder()
        val items = openLaundry(services, "Sparkle Laundry")
        // A location picked on another screen while the laundry list waits behind this one.
        val other = launch(AfterSignupAddressDefaultActivity::class.java, Intent().putExtra("isFromAddress", true))
        // performClick returns true only once a click listener is set, so the wait lasts until the
        // location field is wired up.
        waitFor { other.etSelectLocation.performClick() }
        idle()
        pickArea(other, 1)
        // The area picked on the other screen is saved as area-id 1, while the item screen behind
        // it keeps its three categories.
        assertEquals(1, prefs.getInt("area-id", 0))
        assertEquals(listOf("Wash & Iron", "Dry Clean", "Iron Only"), texts(items.rvSelectItemsHorizontal, R.id.tvService))
        // The second category is opened, and its four products fill the vertical list.
        click(row(items.rvSelectItemsHorizontal, 1))
        assertEquals(listOf("Suit", "Dress", "Jacket", "Abaya"), texts(items.rvSelectItemsVertical, R.id.tvTraditional))
        // Two plus taps and one minus leave the first product at 1, and one plus puts the third at
        // 1. The order at the end holds just those two products, each with quantity 1.
        click(row(items.rvSelectItemsVertical, 0).findViewById(R.id.ivPlus))
        click(row(items.rvSelectItemsVertical, 0).findViewById(R.id.ivPlus))
        click(row(items.rvSelectItemsVertical, 0).findViewById(R.id.ivMinus))
        click(row(items.rvSelectItemsVertical, 2).findViewById(R.id.ivPlus))
        assertEquals(View.VISIBLE, items.btnSelectItemsContinue.visibility)
        click(items.btnSelectItemsContinue)
        // Continue is expected to create the order on the server and then put
        // PickAndDeliveryFragment into frameLayoutCommon.
        waitFor { services.supportFragmentManager.findFragmentById(R.id.frameLayoutCommon) is PickAndDeliveryFragment }
        // The server may hold orders of other users, so this takes the last one created for this
        // user.
        val order = server.orders.values.last { it.get("user_id").asInt == user.id }
        assertEquals(1, order.get("laundry_id").asInt)
        assertEquals(1, order.get("service_type").asInt)
        assertEquals(mapOf(5 to 1, 7 to 1), order.getAsJsonArray("order_items").associate {
            it.asJsonObject.get("product_id").asInt to it.asJsonObject.get("quantity").asInt })
        // The pickup fragment receives the new order's server id as its "id" argument.
        assertEquals(order.get("id").asInt,
                fragment<PickAndDeliveryFragment>(services).requireArguments().getInt("id"))
    }

    @Test
    fun emptyCartCheckAndItemCounts() {
        signIn()
        val items = openLaundry(newOrder(), "Fresh Fold")
        // Continue is hidden while nothing is picked; the check behind it still answers.
        assertEquals(View.GONE, items.btnSelectItemsContinue.visibility)
        // The button is GONE, but the click helper still runs its listener, and the empty-cart
        // check answers with a toast.
        click(items.btnSelectItemsContinue)
        assertEquals("Please add product in cart", toast())
        // Minus at a count of zero leaves the count at "0" instead of going negative.
        click(row(items.rvSelectItemsVertical, 0).findViewById(R.id.ivMinus))
        assertEquals("0", row(items.rvSelectItemsVertical, 0).findViewById<TextView>(R.id.tvNumOf).text)
        click(row(items.rvSelectItemsVertical, 0).findViewById(R.id.ivPlus))
        // Continue is shown while at least one item is counted and hidden again once the count
        // falls back to zero.
        assertEquals(View.VISIBLE, items.btnSelectItemsContinue.visibility)
        click(row(items.rvSelectItemsVertical, 0).findViewById(R.id.ivMinus))
        assertEquals(View.GONE, items.btnSelectItemsContinue.visibility)
    }
}

/** The add button of [main], then "new order" in the bottom sheet, as a user starts a regular order. */
internal fun AppTest.newOrder(main: MainActivity = launch(MainActivity::class.java)): SelectServicesActivity {
    // The add button is tapped only once the home data is in prefs.
    waitFor { prefs.getObject("PREFSHOmeDATA", HomeModel::class.java) != null }
    click(main.ivAddServices)
    click(fragment<BottomSheetFragment>(main).requireView().findViewById(R.id.tvNewOrder))
    return next(main) as SelectServicesActivity
}

/** Regular service, then the named laundry of the list, until its categories show. */
internal fun AppTest.openLaundry(services: SelectServicesActivity, name: String): SelectItemsFragment {
    val select = services.supportFragmentManager.findFragmentById(R.id.frameLayoutCommon)
    // The regular card is tapped only while the service picker still fills the frame. Otherwise
    // the laundry list is looked up directly.
    if (select is SelectServicesFragment) click(select.cardViewRegular)
    val list = fragment<LaundryListFragment>(services)
    waitFor { list.rvLaundryList.adapter != null }
    // The row to open is found by the name's position among the shop-name texts of the list.
    click(row(list.rvLaundryList, texts(list.rvLaundryList, R.id.tvShopName).indexOf(name)).findViewById(R.id.cardViewShop))
    val items = fragment<SelectItemsFragment>(services)
    // The wait ends once the category adapter has at least one item, and the !! needs that adapter
    // to be set already.
    waitFor { items.rvSelectItemsHorizontal.adapter!!.itemCount > 0 }
    return items
}
