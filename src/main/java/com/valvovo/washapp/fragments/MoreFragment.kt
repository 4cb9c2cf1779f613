/*
 * Shows a menu of text entries that each open another screen or start a logout. onActivityCreated
 * gets the view model, observes its profile reply and attaches every entry to onClick, which
 * chooses the action by view id. Web-page entries send a link and a title to WebViewActivity. The
 * account entries all open OderProfileAddressActivity with a "Selected" extra naming the section.
 * Logout is confirmed in a dialog and sent through the view model; the observer finishes it when
 * the reply message matches.
 */
package com.valvovo.washapp.fragments

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.iid.FirebaseInstanceId
import com.valvovo.washapp.R
import com.valvovo.washapp.activities.ContactUsActivity
import com.valvovo.washapp.activities.LoginActivity
import com.valvovo.washapp.activities.OderProfileAddressActivity
import com.valvovo.washapp.activities.WebViewActivity
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.CommonViewModel

class MoreFragment : BaseFragment(), View.OnClickListener {
    /**
     * This default instance is replaced in onActivityCreated by the one from ViewModelProviders,
     * so logout calls reach the same instance whose LiveData the observer watches.
     */
    var commonViewModel: CommonViewModel = CommonViewModel()

    override fun setLayoutToInsert(): Int {
        return R.layout.fragmet_more
    }

    /**
     * Chooses the action by the clicked view's id; only the ids registered in onActivityCreated
     * arrive here, and an unmatched id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Each web-page entry passes its page address under the extra key "link" and its
            // screen heading under "title".
            R.id.tvAbout -> {
                startActivity(
                    Intent(
                        activity, WebViewActivity::class.java
                    ).putExtra("link", "https://cleanservice.example/about-us/")
                        .putExtra("title", "About Us")
                )
            }
            R.id.tvtermsConditions -> {
                startActivity(
                    Intent(
                        activity, WebViewActivity::class.java
                    ).putExtra("link", "https://cleanservice.example/terms-conditions/")
                        .putExtra("title", "Terms and Conditions")
                )
            }
            R.id.tvContactUs -> {
                startActivity(Intent(activity, ContactUsActivity::class.java))
            }
            // Logout starts only after YES is pressed; leaving the screen happens later, in the
            // observer set up in onActivityCreated, once the reply comes back.
            R.id.tvLogout -> {
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(activity)
                alertDialog.setTitle("Logout?")
                alertDialog.setMessage("Are you sure you want to logout?")
                // Sends the current push token, or an empty string when no token is available yet,
                // together with the host activity.
                alertDialog.setPositiveButton("YES") { dialogInterface, which ->
                    commonViewModel.logout(FirebaseInstanceId.getInstance().token ?: "", activity!!)
                }
                alertDialog.setNegativeButton("No") { dialog, which ->
                    dialog.dismiss()
                }
                val alert = alertDialog.create()
                // Tint all dialog buttons once the dialog is shown and its buttons exist
                alert.setOnShowListener {
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(resources!!.getColor(R.color.drakBlue))
                    alert.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(resources!!.getColor(R.color.drakBlue))
                    alert.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(resources!!.getColor(R.color.drakBlue))
                }
                alert.show()
            }
            // Address, Order, Notification and Profile open the same activity; the "Selected"
            // extra value is the only thing that tells them apart.
            R.id.tvAddress -> {
                val preferences = Intent(activity!!, OderProfileAddressActivity::class.java)
                preferences.putExtra("Selected", "Address")
                startActivity(preferences)
            }
            R.id.tvOrder -> {
                val preferences = Intent(activity!!, OderProfileAddressActivity::class.java)
                preferences.putExtra("Selected", "Order")
                startActivity(preferences)
            }
            R.id.tvNotification -> {
                val preferences = Intent(activity!!, OderProfileAddressActivity::class.java)
                preferences.putExtra("Selected", "Notification")
                startActivity(preferences)
            }
            R.id.tvProfile -> {
                val preferences = Intent(activity!!, OderProfileAddressActivity::class.java)
                preferences.putExtra("Selected", "Profile")
                startActivity(preferences)
            }
            R.id.tvHowitWorks -> {
                startActivity(
                    Intent(
                        activity, WebViewActivity::class.java
                    ).putExtra("link", "https://cleanservice.example/how-it-works/")
                        .putExtra("title", "How it works")
                )
            }
            R.id.tvPrivacyPolicy -> {
                startActivity(
                    Intent(
                        activity, WebViewActivity::class.java
                    ).putExtra("link", "https://cleanservice.example/privacy-policy/")
                        .putExtra("title", "Privacy Policy")
                )
            }
        }
    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW for that URI; Uri.parse does not check
     * the string, and startActivity throws ActivityNotFoundException if no app can handle it.
     */
    fun openLink(link: String) {
        var intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping the view model to this fragment keeps the same instance across configuration
        // changes while the fragment lives.
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        // The observer follows this fragment's lifecycle and acts only when the message equals
        // "Logged out Successfully" exactly; any other message, even one differing only in case,
        // is ignored.
        commonViewModel.getEditProfile().observe(this, { editProfile ->
            if (editProfile.message.equals("Logged out Successfully")) {
                // Stored preferences are cleared before LoginActivity starts; finishing the host
                // activity afterwards means Back does not return to this menu.
                Prefs.with(activity).removeAll(activity)
                startActivity(Intent(activity, LoginActivity::class.java))
                activity!!.finish()
            }

        })
        // Listeners are attached only after the view model has been replaced, so every click uses
        // the observed instance.
        requireView().findViewById<TextView>(R.id.tvProfile).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvContactUs).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvLogout).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAddress).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOrder).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAbout).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvtermsConditions).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvHowitWorks).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvNotification).setOnClickListener(this)
    }
}
