/*
 * Robolectric tests for the order screens: the new and history lists, order detail, what Continue
 * does next, cancelling, rating or skipping, and the notification list. Each test signs in and
 * creates orders through order(), which posts the order and optionally updates it with extra
 * fields. Some tests then move an order to a status through server. Tests open OrderDetailActivity
 * through detail(), which returns only once the screen's loaded order has the requested id. Checks
 * then cover both the screen's views and the server's stored order or review.
 */
package com.valvovo.washapp

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.activities.CommonActivity
import com.valvovo.washapp.activities.MainActivity
import com.valvovo.washapp.activities.OderProfileAddressActivity
import com.valvovo.washapp.activities.OrderDetailActivity
import com.valvovo.washapp.fragments.HistoryFragment
import com.valvovo.washapp.fragments.MoreFragment
import com.valvovo.washapp.fragments.NewOrderFragment
import com.valvovo.washapp.fragments.NotificationFragment
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_new_order.*
import kotlinx.android.synthetic.main.fragment_notification.rvNotification
import kotlinx.android.synthetic.main.fragment_view_order.*
import kotlinx.android.synthetic.main.item_new_order.view.*
import kotlinx.android.synthetic.main.item_notification.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class OrdersTest : AppTest() {
    /**
     * The token is read from prefs on every use, so it always belongs to the latest signIn.
     */
    private val token get() = prefs.getString("user_token", "")
    /**
     * Pickup and drop-off dates and slots, spread into order() as the fields a later step would
     * set.
     */
    private val slot = arrayOf("pickup_date" to "2031-01-10", "pickup_time_slot" to "10:00 AM - 12:00 PM",
            "drop_off_date" to "2031-01-12", "drop_off_time_slot" to "04:00 PM - 06:00 PM")

    @Test
    fun listsNewOrdersAndHistory() {
        signIn()
        // One order stays open and another is moved to status 8, so each tab is expected to list
        // exactly one order.
        val open = order()
        server.setOrderStatus(order(), 8)
        val screen = openMore(R.id.tvOrder)
        val newTab = screen.frag(NewOrderFragment::class.java)
        val history = screen.frag(HistoryFragment::class.java)
        waitFor { newTab.rvNewOrder.adapter?.itemCount == 1 && history.rvNewOrder.adapter?.itemCount == 1 }
        val row = rows(newTab.rvNewOrder)[0]
        assertEquals("Sparkle Laundry", row.tvLaundryName.text.toString())
        // The row shows the server's OrderId field, not the numeric id that is passed to the
        // detail screen.
        assertEquals("Order ID: " + server.orders[open]!!["OrderId"].asString, row.tvOrderId.text.toString())
        // A new order with no further steps shows the status text Hold.
        assertEquals("Hold", row.tvStatus.text.toString())
        assertEquals("Completed", rows(history.rvNewOrder)[0].tvStatus.text.toString())
        click(row.cardViewLaundry)
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(open, detail.getIntExtra("id", 0))
        // Made again, as on rotation, the screen keeps the one order list it restores.
        val again = Robolectric.buildActivity(OderProfileAddressActivity::class.java, screen.intent).setup().recreate().get()
        assertEquals(1, again.supportFragmentManager.fragments.count { it.id == R.id.frameLayoutCommon })
    }

    @Test
    fun showsOrderAndContinuesToPickup() {
        signIn()
        val id = order()
        val a = detail(id)
        assertEquals("Sparkle Laundry", a.tvShopName.text.toString())
        assertEquals("Order #" + server.orders[id]!!["OrderId"].asString, a.tvOrderNo.text.toString())
        // Two items of the order make 12, shown with one decimal place after the currency.
        assertEquals("AED 12.0", a.tvPayedMoney.text.toString())
        assertEquals("Hold", a.tvStatus.text.toString())
        assertEquals("Payment InComplete", a.tvPaymentMethod.text.toString())
        // An order with no pickup slot yet goes to the pickup and delivery step, carrying the same
        // order id.
        click(a.btnContinueAndPay)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(CommonActivity::class.java.name, next.component!!.className)
        assertEquals("PickAndDelivery", next.getStringExtra("GOTO"))
        assertEquals(id, next.getIntExtra("id", 0))
    }

    @Test
    fun continueGoesToPaymentOrReview() {
        signIn()
        // An order with slots, a preference and a note goes straight to payment.
        val full = detail(order(*slot, "preferrence_id" to 1, "special_note" to "Fold"))
        click(full.btnContinueAndPay)
        assertEquals("Payment", shadowOf(full).nextStartedActivity.getStringExtra("GOTO"))
        // An order with slots but no preference goes to Review. PickUpTime joins the pickup day,
        // as day and short month, with the pickup slot, while TimeDrop holds only the drop-off
        // slot.
        val noPreference = detail(order(*slot))
        click(noPreference.btnContinueAndPay)
        val review = shadowOf(noPreference).nextStartedActivity
        assertEquals("Review", review.getStringExtra("GOTO"))
        assertEquals("10-Jan, 10:00 AM - 12:00 PM", review.getStringExtra("PickUpTime"))
        assertEquals("04:00 PM - 06:00 PM", review.getStringExtra("TimeDrop"))
    }

    @Test
    fun cancelsOrderFromMenu() {
        signIn()
        val id = order()
        val a = detail(id)
        click(a.ivMenu)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the first menu item, the cancel entry.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.item1))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Do you really want to cancel the order?", shadowOf(dialog).message.toString())
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        waitFor { a.tvStatus.text.toString() == "Cancelled" }
        // The server stores a cancelled order as status 1, which the screen shows as Cancelled.
        assertEquals(1, server.orders[id]!!["status"].asInt)
        // Once an order is cancelled, its menu is hidden and Continue only answers with a toast.
        assertEquals(View.GONE, a.ivMenu.visibility)
        click(a.btnContinueAndPay)
        assertEquals("Order cancelled", toast())
    }

    @Test
    fun ratesCompletedOrder() {
        signIn()
        val id = order()
        server.setOrderStatus(id, 8)
        val a = detail(id)
        // A completed order turns the Continue button into Rate order, which opens the rating
        // dialog.
        assertEquals("Rate order", a.btnContinueAndPay.text.toString())
        click(a.btnContinueAndPay)
        val dialog = ShadowDialog.getLatestDialog()
        // The rating bar and the review text box are found by these view ids inside the dialog.
        dialog.findViewById<RatingBar>(R.id.tvRating).rating = 4f
        dialog.findViewById<EditText>(R.id.etFullName).setText("Crisp shirts")
        click(dialog.findViewById(R.id.tvContinue))
        waitForToast("Review added successfully")
        val review = server.reviews.values.single { it["order_id"].asInt == id }
        assertEquals(4.0, review["rating"].asDouble, 0.0)
        assertEquals("Crisp shirts", review["review"].asString)
        // After the review is saved, the button text changes to Order Rated.
        waitFor { a.btnContinueAndPay.text.toString() == "Order Rated" }
    }

    @Test
    fun skipsRating() {
        signIn()
        val id = order()
        server.setOrderStatus(id, 8)
        val a = detail(id)
        click(a.btnContinueAndPay)
        val dialog = ShadowDialog.getLatestDialog()
        // Skip closes the dialog and marks the order as dismissed on the server, while is_rated
        // stays 0.
        click(dialog.findViewById(R.id.tvSkip))
        waitFor { !dialog.isShowing }
        assertTrue(server.orders[id]!!["_dismissed"].asBoolean)
        assertEquals(0, server.orders[id]!!["is_rated"].asInt)
    }

    @Test
    fun listsNotifications() {
        signIn()
        // Moving the order to status 4 is expected to add a Processing notification after the
        // placed one, so the list should reach two rows.
        server.setOrderStatus(order(), 4)
        val manager = context.getSystemService(NotificationManager::class.java)
        // A system notification is posted first so that the check at the end shows the list screen
        // cleared every notification of the manager.
        manager.notify(1, Notification())
        val screen = openMore(R.id.tvNotification)
        val list = screen.frag(NotificationFragment::class.java).rvNotification
        waitFor { list.adapter?.itemCount == 2 }
        // Rows come newest first, so the Processing entry is row 0 and the placed entry row 1.
        val (latest, first) = rows(list)
        assertEquals("Order Processing", latest.tvBrightSolution.text.toString())
        assertTrue(latest.tvMessage.text.endsWith("is now Processing."))
        assertEquals("just now", latest.tvNotificationTime.text.toString())
        assertEquals("Order placed", first.tvBrightSolution.text.toString())
        assertEquals(0, shadowOf(manager).size())
    }

    /** A laundry order for 2 shirts (AED 12) made as SelectItemsFragment makes it, then given [fields] as the later steps would. */
    private fun order(vararg fields: Pair<String, Any>): Int {
        val id = call("POST", "api/order", token, mapOf("laundry_id" to 1, "service_type" to 1, "order_type" to 1,
                "area_id" to 1, "order_items" to listOf(mapOf("product_id" to 1, "quantity" to 2)))).get("id").asInt
        // The PUT runs only when fields are given, and it sends them with the order id.
        if (fields.isNotEmpty()) call("PUT", "api/order", token, mapOf("order_id" to id, *fields))
        return id
    }

    /** OrderDetailActivity as a row of the order list opens it, once the details have loaded. */
    private fun detail(id: Int): OrderDetailActivity {
        val a = launch(OrderDetailActivity::class.java, android.content.Intent().putExtra("id", id))
        // The wait ends only once orderDetails holds this order, so the views read after it show
        // loaded data.
        waitFor { a.orderDetails.id == id }
        return a
    }
}
