/*
 * Runs the whole app off-device: main starts the replacement server and puts its base URL in the
 * washapp.baseUrl system property, then runs run() through JUnit. run() launches the splash screen
 * and follows each activity it starts, then prints the last activity, its fragments and every
 * visible text. The server and property must be in place before JUnit starts. Afterwards main
 * prints any failure traces, stops the server and exits with 0 only if run() passed.
 */
package com.valvovo.washapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valvovo.washapp.activities.SplashActivity
import com.valvovo.washapp.stubserver.WashServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The README's start command: the replacement server on 127.0.0.1, then the app in Robolectric from its
 * launcher (ApplicationGlobal, then SplashActivity), following each activity the app starts, and printing
 * what shows. Not a test: surefire doesn't pick this name up.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun run() {
        // The intent matches a tap on the launcher icon: ACTION_MAIN with the LAUNCHER category.
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // Follows at most five hops. Each round moves the main looper two seconds of clock time
        // forward so delayed starts fire, then launches whatever the current activity started; if
        // nothing was started, the loop stops early.
        for (step in 0 until 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        println("Activity: " + activity.javaClass.simpleName)
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach { println("Fragment: " + it.javaClass.simpleName) }
        println("Words on screen:")
        printWords(activity.window.decorView)
    }

    /**
     * Walks the view tree depth first. A view that isn't VISIBLE is skipped with its whole
     * subtree, so text inside hidden or gone containers is never printed.
     */
    private fun printWords(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printWords(view.getChildAt(i))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = WashServer.start(0)
            System.setProperty("washapp.baseUrl", server.baseUrl())
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            server.stop()
            // Exits with status 1 on any failure, but only after the traces are printed and the
            // server is stopped.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
