/*
 * Tests scheduling, review, payment and confirmation of one order against the replacement server.
 * Most tests call newOrder, which signs in a fresh user, launches SelectServicesActivity as host,
 * fills Prefs and creates the order on the server. open then places a fragment with arguments in
 * host's frameLayoutCommon, and shown reads back whichever fragment is there now.
 * PickAndDeliveryFragment is driven through its calendar strips with real touch events and through
 * its list popups, read by items and answered by pick; ready must run first so the popups have
 * their data. After each test, reset restores CardGateway.paid and the default time zone that
 * clock changes.
 */
package com.valvovo.washapp

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.activities.CommonActivity
import com.valvovo.washapp.activities.MainActivity
import com.valvovo.washapp.activities.OrderDetailActivity
import com.valvovo.washapp.activities.SelectServicesActivity
import com.valvovo.washapp.activities.ShowWebViewActivity
import com.valvovo.washapp.activities.StatusShowActivity
import com.valvovo.washapp.fragments.BottomSheetFragment
import com.valvovo.washapp.fragments.ConfirmationFragment
import com.valvovo.washapp.fragments.PaymentFragment
import com.valvovo.washapp.fragments.PickAndDeliveryFragment
import com.valvovo.washapp.fragments.ReviewFragment
import com.valvovo.washapp.model.Product
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.utils.CommonMethods
import gateway.CardGateway
import kotlinx.android.synthetic.main.activity_status.*
import kotlinx.android.synthetic.main.fragment_confirmation.*
import kotlinx.android.synthetic.main.fragment_payment.*
import kotlinx.android.synthetic.main.fragment_pick_and_delivery.*
import kotlinx.android.synthetic.main.fragment_review.btnContinueAndPay
import kotlinx.android.synthetic.main.fragment_review.etPrefrence
import kotlinx.android.synthetic.main.fragment_review.etSpecialNote
import kotlinx.android.synthetic.main.fragment_review.rvAddedToCartReview
import kotlinx.android.synthetic.main.fragment_review.tvDropOffAddress
import kotlinx.android.synthetic.main.fragment_review.tvPickUpAddress
import kotlinx.android.synthetic.main.fragment_review.tvPickUpTime
import kotlinx.android.synthetic.main.fragment_view_order.btnContinueAndPay as continueOrder
import kotlinx.android.synthetic.main.fragment_view_order.tvOrderNo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

/** A15-A18: schedule, review, pay and confirm an order, on SelectServicesActivity as after SelectItemsFragment, or from OrderDetailActivity. */
class CheckoutTest : AppTest() {

    /**
     * Captured at construction so reset can undo clock's zone change.
     */
    private val zone = TimeZone.getDefault()
    /**
     * Set by newOrder; kept as a controller so tests can pause and resume the screen.
     */
    private lateinit var screen: ActivityController<SelectServicesActivity>
    /**
     * The activity that open and shown work in: the SelectServicesActivity, or the CommonActivity
     * opened from an order's details.
     */
    private lateinit var host: FragmentActivity
    /**
     * Read from Prefs on each use, after signIn has stored it.
     */
    private val token get() = prefs.getString("user_token", "")
    /**
     * The id of the order newOrder created; home is the user's first address id, or 0 if the user
     * has no address.
     */
    private var order = 0
    private var home = 0
    /**
     * The six two-hour slots in the order the popups list them; tests pick by index, for example
     * slots[3] is 2-4 PM.
     */
    private val slots = listOf("08:00 AM - 10:00 AM", "10:00 AM - 12:00 PM", "12:00 PM - 02:00 PM",
            "02:00 PM - 04:00 PM", "04:00 PM - 06:00 PM", "06:00 PM - 08:00 PM")

    @After
    fun reset() {
        CardGateway.paid = false
        TimeZone.setDefault(zone)
    }

    @Test
    fun schedulesPickupAndDelivery() {
        newOrder()
        val office = address("Office", 4)
        val f = ready(open(PickAndDeliveryFragment(), "id" to order))
        click(f.etSelectAddressPickup)
        // Office is in area 4 while the order is in area 1: the pickup popup lists only Home, but
        // the drop-off popup lists both.
        assertEquals(listOf("Home"), items())
        click(f.etDropOffAddress)
        assertEquals(listOf("Home", "Office"), items())
        val review = schedule(f, "Office")
        val o = server.orders[order]!!
        // Pickup lands on tomorrow, and row 1 of the drop-off strip lands on day(4), so that
        // strip's row 0 is day(3).
        assertEquals(day(1), o["pickup_date"].asString.substring(0, 10))
        assertEquals(day(4), o["drop_off_date"].asString.substring(0, 10))
        assertEquals(slots[3], o["pickup_time_slot"].asString)
        assertEquals(slots[4], o["drop_off_time_slot"].asString)
        assertEquals(home, o["pickup_address_id"].asInt)
        assertEquals(office, o["drop_off_address_id"].asInt)
        // Home's address is joined from flat, building, street, city and postal code as signIn
        // stored them.
        assertEquals("10, B1, 1 Main St, Dubai, 000", o["pickup_address"].asString)
        assertEquals("10, B1, 1 Main St, Dubai, 000", review.tvPickUpAddress.text.toString())
        assertEquals(o["dropoff_address"].asString, review.tvDropOffAddress.text.toString())
        assertEquals(day(1, "dd-MMM") + ", " + slots[3], review.tvPickUpTime.text.toString())
        assertEquals(slots[3], prefs.getString("Pick_Time", ""))
        // Going back from the review returns to the same fragment, whose pickup calendar still
        // offers 30 days.
        host.onBackPressed()
        idle()
        assertEquals(30, f.rvCalender.adapter!!.itemCount)
    }

    @Test
    fun continueNeedsTimesAndAddresses() {
        // With no area the user has no address, so ready is told to skip the address check.
        newOrder(areaId = null)
        val f = ready(open(PickAndDeliveryFragment(), "id" to order), user = false)
        // Each Continue tap reports the first missing choice, in the order pickup time, pickup
        // address, dropoff time, dropoff address.
        click(f.btnContinue)
        assertEquals("Please select pickup time", toast())
        tap(f.rvCalender, 1)
        click(f.etSelectTimePickup)
        pick(slots[0])
        click(f.btnContinue)
        assertEquals("Please select pickup address", toast())
        // noAddress turns true once the empty address list has loaded; until an address exists,
        // the address field only toasts.
        waitFor { f.noAddress }
        click(f.etSelectAddressPickup)
        assertEquals("Add Address", toast())
        address("Home", 1)
        // The address is added on the server; after the screen is paused and resumed, noAddress
        // turns false again, which the wait checks.
        screen.pause().resume()
        waitFor { !f.noAddress }
        click(f.etSelectAddressPickup)
        pick("Home")
        click(f.btnContinue)
        assertEquals("Please select dropoff time", toast())
        click(f.etDropOffSelectTime)
        pick(slots[1])
        click(f.btnContinue)
        assertEquals("Please select dropoff address", toast())
        // None of the failed Continue taps reached the server: the pickup slot is still null
        // there.
        assertTrue(server.orders[order]!!["pickup_time_slot"].isJsonNull)
    }

    @Test
    fun continuesAnUnfinishedOrderFromItsDetails() {
        newOrder()
        // With the stored cart gone, the items shown can only come from the server's order.
        prefs.remove("OrderDataWashNew")
        val detail = launch(OrderDetailActivity::class.java, Intent().putExtra("id", order))
        // The order number appears once the details have loaded.
        waitFor { detail.tvOrderNo.text.startsWith("Order #") }
        click(detail.continueOrder)
        // The details' continue button starts a CommonActivity, which becomes host so that shown
        // finds its fragment.
        host = next(detail) as CommonActivity
        val f = ready(shown() as PickAndDeliveryFragment)
        assertEquals(listOf("Shirt", "Suit"), names(f.rvAddedToCart))
        val review = schedule(f, "Home")
        assertEquals(listOf("Shirt", "Suit"), names(review.rvAddedToCartReview))
        assertEquals(slots[3], server.orders[order]!!["pickup_time_slot"].asString)
    }

    @Test
    fun todaysPickupSlotsStartMoreThanTwoHoursAhead() {
        newOrder()
        val f = ready(open(PickAndDeliveryFragment(), "id" to order))
        // At 9:30 local time the first offered slot is 12:00 PM, so 8 and 10 AM are dropped; at
        // 10:30 the 12 PM slot goes too, and at 20:30 no slot is left.
        clock(9)
        click(f.etSelectTimePickup)
        assertEquals(slots.drop(2), items())
        clock(10)
        click(f.etSelectTimePickup)
        assertEquals(slots.drop(3), items())
        clock(20)
        click(f.etSelectTimePickup)
        assertEquals("No Time slot available please change date.", toast())
        // Tomorrow has no cut-off, so all six slots return.
        tap(f.rvCalender, 1)
        click(f.etSelectTimePickup)
        assertEquals(slots, items())
    }

    @Test
    fun reviewSendsPreferenceAndNote() {
        newOrder()
        val review = schedule(ready(open(PickAndDeliveryFragment(), "id" to order)), "Home")
        // Keeps opening the preference popup until its three options have loaded.
        waitFor { review.etPrefrence.performClick() && items().size == 3 }
        assertEquals(listOf("Folded", "On hanger", "No starch"), items())
        pick("On hanger")
        review.etSpecialNote.setText("Ring the bell")
        click(review.btnContinueAndPay)
        waitFor { shown() is PaymentFragment }
        val o = server.orders[order]!!
        // On hanger, the second option, is sent as id 2, together with the note and the slot
        // chosen in schedule.
        assertEquals(2, o["preferrence_id"].asInt)
        assertEquals("Ring the bell", o["special_note"].asString)
        assertEquals(slots[3], o["pickup_time_slot"].asString)
        val pay = shown() as PaymentFragment
        // 5 shirts at 6 plus 2 suits at 30 give 90; the server offers 50 credits.
        assertEquals("AED 90", pay.btnAED.text.toString())
        assertEquals("50", pay.tvCreditsavailableNo.text.toString())
    }

    @Test
    fun paysCash() {
        // Pays without choosing another method; the server records payment_method 1 and the full
        // 90.
        click(payment().btnPay)
        waitFor { shown() is ConfirmationFragment }
        assertEquals(order, shown()!!.requireArguments().getInt("id"))
        val paid = server.orders[order]!!.getAsJsonObject("payment")
        assertEquals(1, paid["payment_method"].asInt)
        assertEquals(90.0, paid["payable_amount"].asDouble, 0.0)
        // Going back from the confirmation returns to PaymentFragment.
        host.onBackPressed()
        idle()
        assertTrue(shown() is PaymentFragment)
    }

    @Test
    fun couponAndCreditsSetTheAmount() {
        val p = payment()
        // Apply with an empty code only shows a toast.
        click(p.tvApply)
        assertEquals("Please enter coupon code", toast())
        // Credits toggle on each tap: 90 less 50 is 40, and a second tap restores 90.
        click(p.cardViewPayByCredits)
        assertEquals("AED 40", p.btnAED.text.toString())
        click(p.cardViewPayByCredits)
        assertEquals("AED 90", p.btnAED.text.toString())
        p.etPromoCode.setText("WELCOME10")
        click(p.tvApply)
        waitForToast("Coupon Applied")
        // WELCOME10 takes 90 to 81; with credits on, 81 less 50 gives 31.
        assertEquals("AED 81", p.btnAED.text.toString())
        click(p.cardViewPayByCredits)
        assertEquals("AED 31", p.btnAED.text.toString())
        click(p.cardViewPayByCredits)
        assertEquals("AED 81", p.btnAED.text.toString())
        // Turns credits on again before the next Apply, which removes the coupon.
        click(p.cardViewPayByCredits)
        // Without the coupon, the credits come off the full amount.
        click(p.tvApply)
        assertEquals("AED 40", p.btnAED.text.toString())
        p.etPromoCode.setText("WELCOME10")
        click(p.tvApply)
        // The button reads Remove once the server has accepted the code.
        waitFor { p.tvApply.text.toString() == "Remove" }
        click(p.btnPay)
        waitFor { shown() is ConfirmationFragment }
        val paid = server.orders[order]!!.getAsJsonObject("payment")
        // Coupon plus credits is sent as payment_method 4, with the code, the 50 credits as a
        // string and 31 to pay.
        assertEquals(4, paid["payment_method"].asInt)
        assertEquals("WELCOME10", paid["coupen_applied"].asString)
        assertEquals("50", paid["credits"].asString)
        assertEquals(31.0, paid["payable_amount"].asDouble, 0.0)
    }

    @Test
    fun paysByCardThroughTheGateway() {
        val p = payment()
        // With card chosen, Pay starts the gateway activity with the amount as a string.
        click(p.rlCreditAndDebit)
        click(p.btnPay)
        val gateway = next(host)
        assertEquals("90", gateway.intent.getStringExtra("amount"))
        // While paid is false, the gateway leads to StatusShowActivity, which shows DECLINED in
        // its text and in an alert, and no payment is recorded on the server.
        val status = next(gateway) as StatusShowActivity
        assertEquals(CardGateway.DECLINED, status.textView1.text.toString())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(CardGateway.DECLINED, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        idle()
        assertTrue(server.orders[order]!!["payment"].isJsonNull)
        assertTrue(shown() is PaymentFragment)

        // With paid true, the gateway leads to ShowWebViewActivity, and the order gets
        // payment_method 2 and a transaction id that starts with the order id and a dash.
        CardGateway.paid = true
        click(p.btnPay)
        assertTrue(next(host) is ShowWebViewActivity)
        waitFor { shown() is ConfirmationFragment }
        val paid = server.orders[order]!!.getAsJsonObject("payment")
        assertEquals(2, paid["payment_method"].asInt)
        assertTrue(paid["TransactionId"].asString.startsWith("$order-"))
    }

    @Test
    fun confirmationLeadsHomeToTheOrderOrToANewOne() {
        newOrder()
        // Opened directly on a fresh order, with no scheduling or payment first.
        val c = open(ConfirmationFragment(), "id" to order)
        click(c.btnViewOrder)
        val detail = next(host) as OrderDetailActivity
        waitFor { detail.tvOrderNo.text.toString() == "Order #" + server.orders[order]!!["OrderId"].asInt }
        click(c.btnNewOrder)
        val main = next(host) as MainActivity
        // New order finishes host and starts MainActivity with CLEAR_TOP, and that MainActivity
        // then shows a BottomSheetFragment.
        assertTrue(host.isFinishing && main.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is BottomSheetFragment })
        click(c.tvHOme)
        // The home link starts MainActivity with no extras at all.
        val toHome = shadowOf(host).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toHome.component!!.className)
        assertTrue(toHome.extras == null)
    }

    /** A new user's order for 5 shirts and 2 suits (AED 90) at laundry 1, made and stored as SelectItemsFragment does. */
    private fun newOrder(areaId: Int? = 1) {
        // With areaId null there is no address, so home is 0.
        home = signIn(areaId = areaId).addresses.firstOrNull()?.id ?: 0
        screen = Robolectric.buildActivity(SelectServicesActivity::class.java).setup()
        host = screen.get()
        // These Prefs keys are filled before the order exists; the home data is the server's own
        // reply.
        prefs.save("serviceType", 1)
        prefs.save("area-id", 1)
        prefs.save("emirat-id", 1)
        prefs.save("PREFSHOmeDATA", call("GET", "api/static/home", token, null))
        val items = listOf(Product().apply { id = 5; name = "Suit"; regular_price = 30; urgent_price = 45; quantity = 2 },
                Product().apply { id = 1; name = "Shirt"; regular_price = 6; urgent_price = 10; quantity = 5 })
        // Each product goes into the local cart as well as into the server order below; 5 x 6 + 2
        // x 30 = 90 is the total the payment tests expect.
        items.forEach { CommonFunctions.addProduct(context, it) }
        order = call("POST", "api/order", token, mapOf("laundry_id" to 1, "service_type" to 1, "order_type" to 1,
                "area_id" to 1, "order_items" to items.map {
            mapOf("product_id" to it.id, "quantity" to it.quantity, "regular_price" to it.regular_price,
                    "urgent_price" to it.urgent_price)
        })).get("id").asInt
        // The new order's id is kept both in the field and in Prefs under Order_id.
        prefs.save("Order_id", order)
    }

    /** The order scheduled and reviewed, with PaymentFragment opened as ReviewFragment opens it. */
    private fun payment(): PaymentFragment {
        newOrder()
        // Schedules the order directly through the server: pickup tomorrow 2-4 PM and delivery on
        // day(4) 4-6 PM, both at home, with preference 1.
        val reply = call("PUT", "api/order", token, mapOf("order_id" to order, "pickup_date" to day(1, "yyyy-MM-dd"),
                "drop_off_date" to day(4, "yyyy-MM-dd"), "pickup_time_slot" to slots[3], "drop_off_time_slot" to slots[4],
                "pickup_address_id" to home, "drop_off_address_id" to home, "pickup_address" to "Home",
                "dropoff_address" to "Home", "preferrence_id" to 1, "special_note" to ""))
        // amount goes in as a string and credits as an int, and open keeps those types in the
        // Bundle.
        return open(PaymentFragment(), "isFromBasket" to false, "id" to order,
                "amount" to reply["amount"].asInt.toString(), "credits" to reply["credits"].asInt)
    }

    private fun address(title: String, areaId: Int): Int = call("POST", "api/user/address", token, mapOf("title" to title,
            "address" to "2 Side St", "area_id" to areaId, "building_name" to "B2", "city" to "City", "flat_no" to "20",
            "is_default" to 0, "postal_code" to "000", "address_id" to 0, "user_id" to 0)).get("id").asInt

    private fun <F : Fragment> open(f: F, vararg args: Pair<String, Any>): F {
        f.arguments = Bundle().apply {
            // Int and Boolean values keep their types; any other value must be a String, or the
            // cast throws.
            for ((k, v) in args) when (v) {
                is Int -> putInt(k, v)
                is Boolean -> putBoolean(k, v)
                else -> putString(k, v as String)
            }
        }
        // The fragment is added with a back-stack entry, so onBackPressed returns to the previous
        // one; idle commits the transaction.
        CommonMethods.replaceFragmentWithBackStack(host.supportFragmentManager, f)
        idle()
        return f
    }

    private fun shown() = host.supportFragmentManager.findFragmentById(R.id.frameLayoutCommon)

    /** Waits until the screen has the time slots and, if [user], the user's addresses for its popups. */
    private fun ready(f: PickAndDeliveryFragment, user: Boolean = true): PickAndDeliveryFragment {
        // Each poll clicks a field to open its popup and checks the items: six time slots and,
        // when user is true, a non-empty address list.
        waitFor { f.etDropOffSelectTime.performClick() && items().size == 6 && (!user || f.etDropOffAddress.performClick() && items().isNotEmpty()) }
        return f
    }

    /** Pickup tomorrow 2-4 PM at Home, delivery on the second offered day 4-6 PM at [drop], then Continue. */
    private fun schedule(f: PickAndDeliveryFragment, drop: String): ReviewFragment {
        tap(f.rvCalender, 1)
        click(f.etSelectTimePickup)
        pick(slots[3])
        click(f.etSelectAddressPickup)
        pick("Home")
        tap(f.rvCalender2, 1)
        click(f.etDropOffSelectTime)
        pick(slots[4])
        click(f.etDropOffAddress)
        pick(drop)
        click(f.btnContinue)
        waitFor { shown() is ReviewFragment }
        return shown() as ReviewFragment
    }

    /** A finger tap on row [position] of a calendar strip. */
    private fun tap(rv: RecyclerView, position: Int) {
        // Idles first so the strip is laid out, and idles again afterwards so the tap's effects
        // run.
        idleFor(100)
        val row = rv.layoutManager!!.findViewByPosition(position)!!
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // Down and up at the row's centre, 50 ms apart, go through the RecyclerView's touch
        // dispatch the way a finger's tap would.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idleFor(100)
    }

    private fun names(rv: RecyclerView): List<String> {
        idleFor(100)
        // Only rows that are currently laid out as children are read; unlike texts, this does not
        // lay the list out itself.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvTraditional).text.toString() }
    }

    private fun items(): List<String> {
        // Reads the popup the app showed most recently; its adapter items are cast to String.
        val list = shadowOf(context).latestListPopupWindow.listView!!
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
    }

    private fun pick(item: String) {
        // An item that isn't in the list gives index -1.
        shadowOf(context).latestListPopupWindow.performItemClick(items().indexOf(item))
        idle()
    }

    /** Sets the default zone so that the local clock now reads [hour]:30, the app's clock for slot filtering. */
    private fun clock(hour: Int) {
        val day = 86_400_000L
        // The offset is the wanted local time of day minus UTC time of day, kept within one day.
        // Example: at 10:00 UTC (36,000,000 ms into the day), hour 9 gives 34,200,000 - 36,000,000
        // = -1,800,000, a -30 min zone whose clock reads 9:30.
        TimeZone.setDefault(SimpleTimeZone(((hour * 3_600_000L + 1_800_000L - System.currentTimeMillis() % day) % day).toInt(), "T"))
    }

    /**
     * Returns today plus offset days in the default zone, with English month names for patterns
     * such as dd-MMM.
     */
    private fun day(offset: Int, format: String = "yyyy-MM-dd"): String =
            SimpleDateFormat(format, Locale.ENGLISH).format(Calendar.getInstance().apply { add(Calendar.DATE, offset) }.time)
}
