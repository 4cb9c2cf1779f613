/*
 * Base class for the Robolectric tests: all subclasses share one replacement server, started
 * lazily by the companion and forced by init. A typical test calls signIn to create a fresh user
 * on the server and store it in Prefs, then opens a screen with launch or openMore and acts with
 * click. It waits with waitFor, which keeps idling the main looper while network replies arrive
 * from other threads. The list helpers lay RecyclerViews out at a fixed size so their rows exist.
 * The call helper reaches the server directly over HTTP, bypassing the app.
 */
package com.valvovo.washapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.activities.MainActivity
import com.valvovo.washapp.dialog.ShowLocations
import com.valvovo.washapp.fragments.MoreFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valvovo.washapp.model.User
import com.valvovo.washapp.stubserver.WashServer
import com.valvovo.washapp.utils.Prefs
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_fragment_show_locations.*
import java.time.Duration
import java.util.UUID

/** What every test shares: one replacement server for the run, the app's Prefs, the main looper, screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * These are getters, so each use reads the current application and its Prefs rather than a
     * value captured at construction.
     */
    val context get() = RuntimeEnvironment.getApplication()
    val prefs get() = Prefs.with(context)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until the app's calls to the server have given [done], or fails after 10 s. */
    fun waitFor(done: () -> Boolean) {
        // Uses real wall-clock time because replies come from the server on other threads and
        // idling alone can't wait for them; the 20 ms sleep gives those threads time between
        // idles.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        // Checks done once more, so a condition met at the last moment still passes.
        assertTrue("timed out waiting", done())
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitForToast(text: String) = waitFor { toast() == text }

    /**
     * setup runs create, start and resume; setClass points the intent at cls whatever component it
     * named before.
     */
    fun <A : Activity> launch(cls: Class<A>, intent: Intent = Intent()): A =
            Robolectric.buildActivity(cls, intent.setClass(context, cls)).setup().get()

    /** The activity that [from] started, launched with the intent it was given. */
    fun next(from: Activity): Activity {
        // Robolectric pops the started intent, so a second call sees the one started after it.
        val intent = shadowOf(from).nextStartedActivity
        assertTrue("no activity started", intent != null)
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun click(view: View) {
        // performClick returns false when no click listener is set, so tapping an inert view fails
        // here; idle then runs whatever the click posted.
        assertTrue(view.performClick())
        idle()
    }

    /** The screen a row of the More tab in MainActivity opens. */
    fun openMore(id: Int): FragmentActivity {
        val main = launch(MainActivity::class.java)
        click(main.llMore)
        click(main.frag(MoreFragment::class.java).requireView().findViewById(id))
        return next(main) as FragmentActivity
    }

    /** The shown fragment of that class, also inside other fragments. */
    fun <T : Fragment> FragmentActivity.frag(cls: Class<T>): T {
        // Searches the manager's own fragments first, where the last match in the list wins, then
        // each child manager depth first.
        fun find(fm: FragmentManager): Fragment? = fm.fragments.lastOrNull { cls.isInstance(it) }
                ?: fm.fragments.asSequence().mapNotNull { find(it.childFragmentManager) }.firstOrNull()
        // Idling first commits pending fragment transactions so a just-added fragment is found; a
        // fragment that isn't there fails on the !!.
        idle()
        return cls.cast(find(supportFragmentManager))!!
    }

    inline fun <reified F : Fragment> fragment(activity: FragmentActivity): F = activity.frag(F::class.java)

    /** Taps the given row of the ShowLocations dialog the screen opened; gives the server's area of that row. */
    fun pickArea(host: FragmentActivity, row: Int): JsonObject {
        val list = (host.supportFragmentManager.findFragmentByTag("ShowLocations") as ShowLocations).rvLocationsList
        // Waits until the adapter holds more than row items, so the tapped row exists.
        waitFor { (list.adapter?.itemCount ?: 0) > row }
        click(list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(R.id.rlLayout))
        // Relies on the dialog listing areas in the same order as server.areas values.
        return server.areas.values.toList()[row]
    }

    /** The rows of [list], laid out and bound. */
    fun rows(list: RecyclerView): List<View> {
        // A fixed 1080 x 4000 px box makes the RecyclerView create and bind rows without a window;
        // rows that fall past 4000 px are not laid out, so they are not among the children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun row(list: RecyclerView, i: Int): View {
        rows(list)
        // The holder is non-null only for a row that lies inside the laid-out box.
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Lays the list out again for every row and reads the TextView with the given id as a string.
     */
    fun texts(list: RecyclerView, id: Int) =
            (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id).text.toString() }

    /** A new user on the server, signed in as the app would leave it: token and user in Prefs. */
    fun signIn(verified: Boolean = true, areaId: Int? = 1): User {
        // A random 8-character suffix gives each call a new address, so tests never share a user.
        val email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test"
        val login = call("POST", "api/user/signup", null,
                mapOf("device_type" to 1, "email" to email, "fcm_id" to "t", "name" to "Test User", "password" to "Secret#123"))
        val token = login.getAsJsonObject("user_token").get("access_token").asString
        if (verified) {
            // Picks a random nine-digit number from 500000000 to 599999998; the OTP is then read
            // back from the server for that number.
            val phone = (500000000 + (Math.random() * 99999999).toInt()).toString()
            call("PUT", "api/user", token, mapOf("phone_no" to phone, "country_code" to "+971"))
            call("POST", "api/user/verify-otp", token, mapOf("otp" to server.lastOtp(phone)))
        }
        // With areaId null the user is left with no address.
        if (areaId != null) call("POST", "api/user/address", token, mapOf("title" to "Home", "address" to "1 Main St",
                "area_id" to areaId, "building_name" to "B1", "city" to "Dubai", "flat_no" to "10", "is_default" to 1,
                "lat" to 25.1, "lng" to 55.2, "postal_code" to "000", "address_id" to 0, "user_id" to 0))
        // The user is fetched after verification and the address step, so the stored User includes
        // them.
        val user = Gson().fromJson(call("GET", "api/user", token, null), User::class.java)
        prefs.save("user_token", token)
        prefs.save("Prefs_user_data", user)
        return user
    }

    /** One request to the server, as another client of it would send. */
    fun call(method: String, path: String, token: String?, body: Map<String, Any>?): JsonObject {
        val request = Request.Builder().url(server.baseUrl() + path)
                .method(method, body?.let { RequestBody.create(MediaType.get("application/json"), Gson().toJson(it)) })
        // The token goes into Authorization as is, with no scheme prefix.
        if (token != null) request.header("Authorization", token)
        OkHttpClient().newCall(request.build()).execute().use {
            // use closes the response; a body that isn't a JSON object fails in Gson.
            return Gson().fromJson(it.body()!!.string(), JsonObject::class.java)
        }
    }

    companion object {
        /**
         * Lazy and in the companion, so the first AppTest instance starts one server for the whole
         * JVM and sets washapp.baseUrl; later instances reuse it.
         */
        val server: WashServer by lazy {
            WashServer.start(0).also { System.setProperty("washapp.baseUrl", it.baseUrl()) }
        }
    }

    init {
        // Touching server here starts it, and sets the property, as soon as a test instance is
        // made.
        server
    }
}
