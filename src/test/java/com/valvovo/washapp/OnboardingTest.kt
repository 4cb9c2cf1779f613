/*
 * Robolectric tests for the launch path: the intro pages, the first area pick, and where the
 * splash screen sends a stored session. Tests that want a first run clear prefs, and tests that
 * want a session sign in to leave a token. Each one idles 1500 ms after launching the splash
 * screen before it looks at fragments or at the next started activity. routed wraps that launch
 * for one intent and returns the intent the splash screen started.
 */
package com.valvovo.washapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valvovo.washapp.activities.LoginActivity
import com.valvovo.washapp.activities.MainActivity
import com.valvovo.washapp.activities.OrderDetailActivity
import com.valvovo.washapp.activities.PhoneNumberActivity
import com.valvovo.washapp.activities.SplashActivity
import com.valvovo.washapp.dialog.ShowLocations
import com.valvovo.washapp.fragments.AfterIntroAddressDetailsFragment
import com.valvovo.washapp.fragments.FirstIntroFragment
import com.valvovo.washapp.fragments.IntroFragment
import com.valvovo.washapp.model.User
import kotlinx.android.synthetic.main.dialog_fragment_show_locations.*
import kotlinx.android.synthetic.main.fragment_after_intro_address.*
import kotlinx.android.synthetic.main.frgment_intro.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OnboardingTest : AppTest() {

    /** A1: first run goes through the intro pages to the area pick, then to login; a shown extra field must be filled too. */
    @Test
    fun introAndAreaPickLeadToLogin() {
        // Clearing all prefs makes the splash screen treat this as a first run and show the intro.
        prefs.removeAll(context)
        val splash = launch(SplashActivity::class.java)
        idleFor(1500)
        // single() requires the splash screen to hold exactly one fragment at this point, the
        // intro.
        val intro = splash.supportFragmentManager.fragments.single() as IntroFragment
        click(intro.btnNext)
        click(intro.btnNext)
        assertEquals("GET STARTED", intro.btnNext.text.toString())
        // The third page's button reads GET STARTED, and this tap leaves the intro for the area
        // pick.
        click(intro.btnNext)
        val pick = splash.supportFragmentManager.fragments.filterIsInstance<AfterIntroAddressDetailsFragment>().single()
        assertEquals(View.GONE, pick.btnContinue.visibility)
        // The extra address's dialog closed without a pick leaves the next pick to the main field.
        click(pick.tvAddMoreLocation)
        click(pick.etSelectMoreAddress)
        splash.frag(ShowLocations::class.java).dismiss()
        click(pick.tvAddMoreLocation)

        click(pick.etSelectAddress)
        val area = pickArea(splash, 1)
        // The field shows the area and emirate joined by a comma with no space.
        val label = area["area"].asString + "," + area["emirate"].asString
        assertEquals(label, pick.etSelectAddress.text.toString())
        assertEquals(View.VISIBLE, pick.btnContinue.visibility)

        // The extra field is shown again but empty, so Continue marks it with an error and starts
        // no activity.
        click(pick.tvAddMoreLocation)
        click(pick.btnContinue)
        assertEquals("Select Address", pick.etSelectMoreAddress.error?.toString())
        assertNull(shadowOf(splash).nextStartedActivity)
        click(pick.etSelectMoreAddress)
        pickArea(splash, 1)
        // The pick fills the extra field only, and the main field keeps its earlier label.
        assertEquals(label, pick.etSelectMoreAddress.text.toString())
        assertEquals(label, pick.etSelectAddress.text.toString())
        click(pick.btnContinue)
        assertEquals(LoginActivity::class.java, next(splash).javaClass)
    }

    /** The intro pages come back as they were when the screen is made again, as on rotation. */
    @Test
    fun introPagesSurviveRecreation() {
        prefs.removeAll(context)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleFor(1500)
        // recreate rebuilds the splash activity, and the intro is looked up again in the new
        // instance.
        val intro = splash.recreate().get().frag(IntroFragment::class.java)
        val pages = intro.childFragmentManager.fragments.map { it as FirstIntroFragment }
        // The positions are sorted because the order of fragments in the child manager is not what
        // is checked. Each page must hold exactly one of the positions 0, 1 and 2.
        assertEquals(listOf(0, 1, 2), pages.map { it.postion }.sorted())
        val texts = listOf(R.string.specialWashing, R.string.steamIroning, R.string.premiumlaundry).map { context.getText(it) }
        // Each restored page shows the intro string that belongs to its own position.
        pages.forEach { assertEquals(texts[it.postion], it.requireView().findViewById<TextView>(R.id.tvSpecialWashing).text) }
    }

    /** Launcher routing with a stored token: unverified phone, verified, verified with a push order id. */
    @Test
    fun splashRoutesAStoredSession() {
        signIn()
        // A verified session with no extras goes to the main screen.
        assertEquals(MainActivity::class.java.name, routed(Intent()).component!!.className)
        // The push order id arrives as the string "42" and is passed on as an int "id", with a
        // marker naming where it came from.
        val push = routed(Intent().putExtra("order_id", "42"))
        assertEquals(OrderDetailActivity::class.java.name, push.component!!.className)
        assertEquals(42, push.getIntExtra("id", 0))
        assertEquals("PushThroughSplash", push.getStringExtra("isFrom"))

        // This user is signed in unverified and given a phone number through the API. The reloaded
        // user is stored in prefs, and such a user is sent to the phone number screen.
        signIn(verified = false)
        val token = prefs.getString("user_token", "")
        call("PUT", "api/user", token, mapOf("phone_no" to "501234567", "country_code" to "+971"))
        prefs.save("Prefs_user_data", Gson().fromJson(call("GET", "api/user", token, null), User::class.java))
        assertEquals(PhoneNumberActivity::class.java.name, routed(Intent()).component!!.className)
    }

    private fun routed(intent: Intent): Intent {
        val splash = launch(SplashActivity::class.java, intent)
        idleFor(1500)
        return shadowOf(splash).nextStartedActivity
    }
}
