/*
 * Robolectric tests for the profile area: the recurring schedule, name and password edits, phone
 * change with OTP, the address list, contact form and links, the info pages, and logout. Each test
 * signs in, then reaches its screen through the main activity or openMore and checks both the
 * views and the server's stored records. The private helpers drive the schedule fragment's date
 * picker and slot popup, or wait for a screen to finish loading. scheduleChecks changes the
 * default time zone, and restoreZone puts back the zone saved when the test class was built.
 */
package com.valvovo.washapp

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.activities.AfterSignupAddressDefaultActivity
import com.valvovo.washapp.activities.ContactUsActivity
import com.valvovo.washapp.activities.LoginActivity
import com.valvovo.washapp.activities.MainActivity
import com.valvovo.washapp.dialog.ShowLocations
import com.valvovo.washapp.fragments.AddressFragment
import com.valvovo.washapp.fragments.MoreFragment
import com.valvovo.washapp.fragments.ProfileFragment
import com.valvovo.washapp.fragments.Schedulefragment
import com.valvovo.washapp.model.User
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_phone_number.etCountryCode
import kotlinx.android.synthetic.main.activity_phone_number.etPhoneNumber
import kotlinx.android.synthetic.main.activity_web_view.webView
import kotlinx.android.synthetic.main.add_view_schedule_fragment.view.*
import kotlinx.android.synthetic.main.dialog_fragment_show_locations.rvLocationsList
import kotlinx.android.synthetic.main.fragment_address.*
import kotlinx.android.synthetic.main.fragment_after_signup_addressdetails.*
import kotlinx.android.synthetic.main.fragment_profile.*
import kotlinx.android.synthetic.main.fragment_schedule.ivPlusPick
import kotlinx.android.synthetic.main.fragment_schedule.llSchedulePick
import kotlinx.android.synthetic.main.fragment_verification_code.*
import kotlinx.android.synthetic.main.item_address.view.*
import kotlinx.android.synthetic.main.item_show_locations.view.rlLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

class ProfileTest : AppTest() {
    /**
     * The zone in effect when the test instance is built, put back after each test.
     */
    private val zone = TimeZone.getDefault()
    private val token get() = prefs.getString("user_token", "")
    /**
     * Dates in the next calendar year keep every picked day in the future whenever the tests run.
     */
    private val nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun savesRecurringSchedule() {
        val user = signIn()
        val main = launch(MainActivity::class.java)
        click(main.llSchedule)
        val f = main.frag(Schedulefragment::class.java)
        click(f.ivPlusPick)
        // The plus tap adds one schedule row, and child 0 of the pick layout is that row.
        val row = f.llSchedulePick.getChildAt(0)
        f.pickDate(row.tvWeek, nextYear, Calendar.APRIL, 30)
        // Slot index 1 is sent as 10:00 AM - 12:00 PM and index 4 as 04:00 PM - 06:00 PM, out of
        // the popup's six slots.
        f.pickSlot(row.tvTime, 1)
        f.pickDate(row.tvWeekDelivery, nextYear, Calendar.MAY, 2)
        f.pickSlot(row.tvTimeDelivery, 4)
        click(f.requireView().findViewById(R.id.btnContinue))
        waitForToast("Scheduled updated successfully")
        val saved = server.schedules[user.id]!!.single().asJsonObject
        // Picked dates are sent as midnight UTC timestamps of the chosen day.
        assertEquals("$nextYear-04-30T00:00:00.000Z", saved["pickup_date"].asString)
        assertEquals("10:00 AM - 12:00 PM", saved["pickup_time_slot"].asString)
        assertEquals("$nextYear-05-02T00:00:00.000Z", saved["dropoff_date"].asString)
        assertEquals("04:00 PM - 06:00 PM", saved["dropoff_time_slot"].asString)
        idle()
        // After the save the main pager is back on its first page.
        assertEquals(0, main.nonSwipableViewPager.currentItem)
    }

    @Test
    fun scheduleChecks() {
        val user = signIn()
        val day = 86_400_000L
        // The local clock now reads 10:30, so a 12 PM pickup today is less than 2 hours away.
        TimeZone.setDefault(SimpleTimeZone(((10 * 3_600_000L + 1_800_000L - System.currentTimeMillis() % day) % day).toInt(), "T"))
        val main = launch(MainActivity::class.java)
        click(main.llSchedule)
        val f = main.frag(Schedulefragment::class.java)
        click(f.ivPlusPick)
        val row = f.llSchedulePick.getChildAt(0)
        val continueButton = f.requireView().findViewById<View>(R.id.btnContinue)
        // An empty row is refused before any field is checked.
        click(continueButton)
        assertEquals("Please select all valid values", toast())
        // The delivery date cannot be opened before a pickup date is set.
        click(row.tvWeekDelivery)
        assertEquals("Select pickup date", toast())
        val today = Calendar.getInstance()
        f.pickDate(row.tvWeek, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE))
        // Slot index 2 is the 12 PM slot, only 1.5 hours after the local 10:30.
        f.pickSlot(row.tvTime, 2)
        today.add(Calendar.DATE, 3)
        f.pickDate(row.tvWeekDelivery, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE))
        f.pickSlot(row.tvTimeDelivery, 4)
        click(continueButton)
        // The delivery date three days later is fine, so this toast is only about the pickup time.
        assertEquals("Time should be after 2 hr from current time", toast())
        f.pickDate(row.tvWeek, nextYear, Calendar.APRIL, 30)
        f.pickSlot(row.tvTime, 1)
        // A delivery only one day after pickup fails the two-day rule.
        f.pickDate(row.tvWeekDelivery, nextYear, Calendar.MAY, 1)
        click(continueButton)
        assertEquals("Delivery day should be after 2 days from current day", toast())
        // A pickup date picked again clears that row's time and delivery date, in what is sent too.
        f.pickDate(row.tvWeekDelivery, nextYear, Calendar.MAY, 2)
        f.pickDate(row.tvWeek, nextYear, Calendar.APRIL, 29)
        f.pickSlot(row.tvTime, 1)
        click(continueButton)
        assertEquals("Please select all valid values", toast())
        // None of the refused attempts reached the server.
        assertFalse(server.schedules.containsKey(user.id))
    }

    @Test
    fun editsProfileName() {
        val user = signIn()
        val p = profile(user)
        // A name made only of spaces counts as empty.
        p.etFullName.setText("  ")
        click(p.btnUpdateGeneralInfo)
        assertEquals("Field required", p.etFullName.error?.toString())
        p.etFullName.setText("Jane Roe")
        click(p.btnUpdateGeneralInfo)
        waitForToast("Profile updated successfully")
        assertEquals("Jane Roe", server.users[user.id]!!["name"].asString)
    }

    @Test
    fun changesPassword() {
        val user = signIn()
        val p = profile(user)
        p.etOldPassword.setText("Secret#123")
        p.etNewPassword.setText("Fresh2024")
        p.etConfirmPassword.setText("Fresh2024")
        click(p.btnUpdatePass)
        waitForToast("Password changed successfully")
        // A successful change clears the new password field.
        assertEquals("", p.etNewPassword.text.toString())
        // Logging in with the new password through the API proves the server stored it.
        val login = call("POST", "api/user/login", null,
                mapOf("email" to user.email, "password" to "Fresh2024", "device_type" to 1, "fcm_id" to "t"))
        assertTrue(login.has("user_token"))
    }

    @Test
    fun passwordChecks() {
        val p = profile(signIn())
        val fields = listOf(p.etOldPassword, p.etNewPassword, p.etConfirmPassword)
        // Fills the three fields in order, clears old errors, taps update, and returns each
        // field's error, so only the first failing field shows one.
        fun submit(vararg texts: String): List<String?> {
            fields.forEachIndexed { i, field -> field.setText(texts[i]); field.error = null }
            click(p.btnUpdatePass)
            return fields.map { it.error?.toString() }
        }
        assertEquals(listOf("Old password required", null, null), submit("", "", ""))
        assertEquals(listOf(null, "New password required", null), submit("Secret#123", "", ""))
        assertEquals(listOf(null, null, "Confirm password required"), submit("Secret#123", "Fresh2024", ""))
        // These are rejected as letters only, digits only, containing a symbol, and seven
        // characters. The accepted Fresh2024 mixes letters and digits over nine characters.
        for (weak in listOf("abcdefgh", "12345678", "Fresh#2024", "Fresh12")) {
            assertEquals(listOf(null, "Password should be alphanumeric and 8 char", null), submit("Secret#123", weak, weak))
        }
        assertEquals(listOf(null, null, "Password does not match"), submit("Secret#123", "Fresh2024", "Fresh2025"))
        // A wrong old password passes the local checks and is refused by the server with a toast.
        submit("Wrong#123", "Fresh2024", "Fresh2024")
        waitForToast("Old password is incorrect")
    }

    @Test
    fun changesPhoneNumber() {
        val user = signIn()
        val screen = openMore(R.id.tvProfile)
        val p = screen.frag(ProfileFragment::class.java)
        // The phone field must show the stored number before the change is tapped.
        waitFor { p.etPhone.text.toString() == user.phone_no }
        click(p.btnChangeNum)
        val phone = next(screen)
        assertEquals("Address", phone.intent.getStringExtra("Change"))
        // A random nine-digit number between 600000000 and 699999998.
        val number = (600000000 + (Math.random() * 99999999).toInt()).toString()
        phone.etCountryCode.setText("+971")
        phone.etPhoneNumber.setText(number)
        click(phone.findViewById(R.id.btnContinue))
        waitFor { shadowOf(phone).peekNextStartedActivity() != null }
        val verify = next(phone)
        listOf(verify.etOtpNumOne, verify.etOtpNumTwo, verify.etOtpNumThree, verify.etOtpNumFour)
                .forEachIndexed { i, box -> box.setText(server.lastOtp(number)[i].toString()) }
        click(verify.btnVerify)
        waitFor { shadowOf(verify).peekNextStartedActivity() != null }
        val back = next(verify) as FragmentActivity
        // Verification returns to a screen opened with the ProfileFromVerify marker, where the new
        // number is expected to show.
        assertEquals("ProfileFromVerify", back.intent.getStringExtra("Selected"))
        assertTrue(server.users[user.id]!!["is_phone_verified"].asBoolean)
        val shown = back.frag(ProfileFragment::class.java)
        waitFor { shown.etPhone.text.toString() == number }
    }

    @Test
    fun addsAddress() {
        val user = signIn()
        val list = openMore(R.id.tvAddress)
        val addresses = list.frag(AddressFragment::class.java)
        // Before the add, only the address made at signIn is listed.
        waitFor { addresses.rvAddress.adapter?.itemCount == 1 }
        click(addresses.btnAddNewAddress)
        val add = next(list) as AfterSignupAddressDefaultActivity
        assertEquals("Add New Address", add.tvTitle.text.toString())
        waitFor { add.etSelectLocation.hasOnClickListeners() }
        click(add.etSelectLocation)
        val areas = add.frag(ShowLocations::class.java).rvLocationsList
        // The dialog lists every area the server holds, and row 1 is the area saved as area_id 2
        // below.
        waitFor { areas.adapter?.itemCount == server.areas.size }
        click(rows(areas)[1].rlLayout)
        waitFor { add.etSelectLocation.text.isNotEmpty() }
        add.etAddressName.setText("Office")
        add.etSelectStreet.setText("2 Bay Rd")
        add.etFlat.setText("5")
        click(add.btnSaveContinue)
        waitFor { add.isFinishing }
        // The saved address takes its lat and an "area,emirate" city from the picked area, and is
        // not made the default.
        val saved = server.addresses.values.single { it["user_id"].asInt == user.id && it["title"].asString == "Office" }
        assertEquals(2, saved["area_id"].asInt)
        assertEquals(25.2711, saved["lat"].asDouble, 1e-4)
        assertEquals("Deira,Dubai", saved["city"].asString)
        assertEquals(0, saved["is_default"].asInt)
    }

    @Test
    fun editsDeletesAndKeepsDefaultAddress() {
        signIn()
        // A second, non-default address is made through the API so the list has two rows.
        val gym = call("POST", "api/user/address", token, mapOf("title" to "Gym", "address" to "3 Side St", "area_id" to 3,
                "building_name" to "G", "city" to "Jumeirah", "flat_no" to "7", "is_default" to 0, "lat" to 25.3,
                "lng" to 55.4, "postal_code" to "222", "address_id" to 0, "user_id" to 0)).get("id").asInt
        val list = openMore(R.id.tvAddress)
        val addresses = list.frag(AddressFragment::class.java)
        waitFor { addresses.rvAddress.adapter?.itemCount == 2 }
        val (homeRow, gymRow) = rows(addresses.rvAddress)
        // The default address row offers no delete.
        assertEquals(View.GONE, homeRow.tvDelete.visibility)
        click(homeRow.tvEdit)
        val home = editing(next(list))
        // Unchecking the only default is refused, and the box stays checked.
        home.isDefault.performClick()
        assertEquals("Please check other address as default", toast())
        assertTrue(home.isDefault.isChecked)
        click(gymRow.tvEdit)
        val edit = editing(next(list))
        assertEquals("Edit Address", edit.tvTitle.text.toString())
        // Spaces around the title are trimmed when it is saved.
        edit.etAddressName.setText(" Pool ")
        click(edit.btnSaveContinue)
        waitFor { edit.isFinishing }
        val saved = server.addresses[gym]!!
        assertEquals("Pool", saved["title"].asString)
        // Editing keeps the stored coordinates.
        assertEquals(25.3, saved["lat"].asDouble, 1e-4)
        assertEquals(55.4, saved["lng"].asDouble, 1e-4)
        click(gymRow.tvDelete)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you sure you want to delete this address?", shadowOf(dialog).message.toString())
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        // The list drops to one row once the server delete is done.
        waitFor { addresses.rvAddress.adapter!!.itemCount == 1 }
        assertFalse(server.addresses.containsKey(gym))
    }

    @Test
    fun sendsContactMessage() {
        val user = signIn()
        val contact = openMore(R.id.tvContactUs)
        // The contact form reuses address field ids: etFlat holds the name, etBuilding the phone,
        // etPostalCode the email and etSelectLocation the message.
        listOf(R.id.etFlat to "Jane", R.id.etBuilding to "0501234567", R.id.etPostalCode to "jane@mail.test",
                R.id.etSelectLocation to "Where is my order?").forEach { (id, text) -> contact.edit(id).setText(text) }
        click(contact.findViewById(R.id.btnSaveContinue))
        waitForToast("Thank you for contacting us, we will get back to you soon")
        assertTrue(contact.isFinishing)
        val sent = server.contacts.values.single { it["user_id"].asInt == user.id }
        assertEquals("Where is my order?", sent["message"].asString)
        assertEquals("jane@mail.test", sent["email"].asString)
        assertEquals("0501234567", sent["phone_no"].asString)
    }

    @Test
    fun contactChecksAndLinks() {
        val user = signIn()
        val contact = launch(ContactUsActivity::class.java)
        // Each pass taps send and expects the error on one field, then fills it. The email field
        // is tried twice, first with a value that has no @ and then with a valid one, and the
        // short phone value is accepted.
        listOf(Triple(R.id.etFlat, "Please enter name", "Jane"), Triple(R.id.etBuilding, "Please enter phone", "050"),
                Triple(R.id.etPostalCode, "Please enter email", "jane.mail.test"),
                Triple(R.id.etPostalCode, "Please enter valid email", "jane@mail.test"),
                Triple(R.id.etSelectLocation, "Please enter message", "Hi")).forEach { (id, error, text) ->
            click(contact.findViewById(R.id.btnSaveContinue))
            assertEquals(error, contact.edit(id).error?.toString())
            contact.edit(id).setText(text)
        }
        // No contact message was stored during the checks.
        assertFalse(server.contacts.values.any { it["user_id"].asInt == user.id })
        // The chat card and the phone card open VIEW intents carrying the same number.
        click(contact.findViewById(R.id.cvWhatsApp))
        val whatsApp = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, whatsApp.action)
        assertEquals("https://api.whatsapp.com/send?phone=+15555550100", whatsApp.dataString)
        click(contact.findViewById(R.id.cvPhone))
        assertEquals("tel:+15555550100", shadowOf(contact).nextStartedActivity.dataString)
    }

    @Test
    fun opensInfoPages() {
        signIn()
        val main = launch(MainActivity::class.java)
        click(main.llMore)
        val more = main.frag(MoreFragment::class.java).requireView()
        // Each More item maps to a page path and the title its web screen shows.
        mapOf(R.id.tvAbout to ("about-us" to "About Us"), R.id.tvtermsConditions to ("terms-conditions" to "Terms and Conditions"),
                R.id.tvHowitWorks to ("how-it-works" to "How it works"), R.id.tvPrivacyPolicy to ("privacy-policy" to "Privacy Policy"))
                .forEach { (id, page) ->
                    click(more.findViewById(id))
                    val web = next(main)
                    assertEquals(page.second, web.findViewById<TextView>(R.id.tvTitle).text.toString())
                    assertEquals("https://cleanservice.example/${page.first}/", shadowOf(web.webView).lastLoadedUrl)
                }
    }

    @Test
    fun logsOut() {
        signIn()
        // The token is kept so the server can be checked after it is cleared from prefs.
        val session = token
        val main = launch(MainActivity::class.java)
        click(main.llMore)
        click(main.frag(MoreFragment::class.java).requireView().findViewById(R.id.tvLogout))
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        waitFor { main.isFinishing }
        // Logout removes the token on the server, empties it in prefs and opens the login screen.
        assertFalse(server.tokens.containsKey(session))
        assertEquals("", token)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    private fun profile(user: User): ProfileFragment {
        val p = openMore(R.id.tvProfile).frag(ProfileFragment::class.java)
        waitFor { p.etEmail.text.toString() == user.email }
        return p
    }

    /** The address screen a row's Edit opened, once its map is ready and the address filled in. */
    private fun editing(screen: Activity): AfterSignupAddressDefaultActivity {
        val a = screen as AfterSignupAddressDefaultActivity
        // A non-empty address name shows the edited address has been filled in.
        waitFor { a.etAddressName.text.isNotEmpty() }
        return a
    }

    private fun Schedulefragment.pickDate(field: View, year: Int, month: Int, day: Int) {
        click(field)
        // The date picker is the dialog of the child DialogFragment tagged "Date Picker".
        val picker = (childFragmentManager.findFragmentByTag("Date Picker") as DialogFragment).dialog as DatePickerDialog
        picker.updateDate(year, month, day)
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE))
    }

    private fun Schedulefragment.pickSlot(field: View, index: Int) {
        click(field)
        // The slot popup is ready once its list shows all six slots.
        waitFor { listPopupWindow.listView!!.adapter.count == 6 }
        // performItemClick returns true only when the popup has a click listener to call.
        assertTrue(listPopupWindow.performItemClick(index))
        idle()
    }

    private fun Activity.edit(id: Int) = findViewById<EditText>(id)
}
