/*
 * Collects the customer's main address and an optional extra address after the intro screens, then
 * moves on to login. Tapping either address field opens the ShowLocations dialog, and the chosen
 * location comes back as a "selectedLocation" broadcast. The receiver uses delivarySelected to
 * decide which field gets the text. The Continue button stays hidden until the main address is
 * filled; when tapped, it checks both fields before finishing the task's activities and starting
 * LoginActivity. A pair of check icons, with one shown at a time, toggles the extra field, and the
 * receiver lives from onActivityCreated until onDestroy.
 */
package com.valvovo.washapp.fragments

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.annotation.Nullable
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valvovo.washapp.R
import com.valvovo.washapp.activities.LoginActivity
import com.valvovo.washapp.dialog.ShowLocations
import com.valvovo.washapp.model.NewLocations
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.viewModels.CommonViewModel

/**
 * Acts as the single click listener for Continue, the add-more text and both check icons, and
 * onClick tells them apart by view id.
 */
class AfterIntroAddressDetailsFragment : BaseFragment(),View.OnClickListener
{
    override fun setLayoutToInsert(): Int
    {
        return R.layout.fragment_after_intro_address
    }

    // Set just before the dialog opens for the extra address, so the next "selectedLocation"
    // broadcast fills etSelectMoreAddress instead of etSelectAddress. The receiver resets it after
    // use, and opening the dialog for the main address clears it.
    var delivarySelected = false
    // Holds the popup built by the latest listPopUp call, and that popup's item listener dismisses
    // it through this field; reading it before listPopUp has run throws
    // UninitializedPropertyAccessException.
    lateinit var listPopupWindow: ListPopupWindow
    // Display strings for the areas, filled by the locations observer; listPopUp reads the text
    // for a clicked row from here by index.
    var positionsArrayList = ArrayList<String>()

    var commonViewModel: CommonViewModel = CommonViewModel()

    override fun onActivityCreated(@Nullable savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

        // Hidden until a main address arrives; the broadcast receiver or a popup pick makes it
        // visible.
        requireView().findViewById<Button>(R.id.btnContinue).visibility = View.GONE

        // These four views are handled by this fragment's onClick, told apart by id.
        requireView().findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivUnselected).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSelected).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAddMoreLocation).setOnClickListener(this)

        requireView().findViewById<EditText>(R.id.etSelectAddress).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(p0: View?)
            {
                // Clearing the flag sends the dialog's broadcast to the main address field.
                delivarySelected = false
                CommonMethods.showDialogFragmentWithoutAnimation(requireActivity() as AppCompatActivity,ShowLocations())
            }
        })

        requireView().findViewById<EditText>(R.id.etSelectMoreAddress).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(p0: View?)
            {
                // Setting the flag sends the next broadcast to the extra address field, and the
                // receiver clears it once used.
                delivarySelected = true
                CommonMethods.showDialogFragmentWithoutAnimation(requireActivity() as AppCompatActivity,ShowLocations())
            }
        })

        // Scoped to this fragment, so the same ViewModel is returned across configuration changes
        // for as long as the fragment lives.
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)

        commonViewModel.getLocations().observe(this@AfterIntroAddressDetailsFragment, object : Observer<NewLocations> {
            override fun onChanged(@Nullable it: NewLocations?) {

                // Each emission appends one entry per area, in the order the areas are listed.
                for(id in it!!.areas.indices)
                {
                    var area = it.areas.get(id).area
                    var emirate = it.areas.get(id).emirate

                    // Area "A" with emirate "B" gives "A, B", with a space after the comma; the
                    // receiver below writes "A,B" without one.
                    positionsArrayList.add("$area, $emirate")
                }

                // Once the list is built, both address fields get handlers that behave the same as
                // the ones set earlier, replacing them.
                requireView().findViewById<EditText>(R.id.etSelectAddress).setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(p0: View?)
                    {
                        delivarySelected = false
                        CommonMethods.showDialogFragmentWithoutAnimation(requireActivity() as AppCompatActivity,ShowLocations())
                    }
                })

                requireView().findViewById<EditText>(R.id.etSelectMoreAddress).setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(p0: View?)
                    {
                        delivarySelected = true
                        CommonMethods.showDialogFragmentWithoutAnimation(requireActivity() as AppCompatActivity,ShowLocations())
                    }
                })
            }
        })

        // Registered on the activity rather than the fragment, so it stays active until onDestroy
        // unregisters it; only intents with the action "selectedLocation" reach it.
        requireActivity().registerReceiver(address, IntentFilter("selectedLocation") )
    }

    // Fills one address field from the intent's "area" and "emirate" extras, joined by a comma
    // without a space, so area "A" and emirate "B" become "A,B".
    var address: BroadcastReceiver = object : BroadcastReceiver()
    {
        @SuppressLint("SetTextI18n")
        override fun onReceive(context: Context, intent: Intent)
        {
            // True only if the extra address field was the last one tapped before this broadcast.
            if(delivarySelected)
            {
                // Removes a "Select Address" error left by a failed Continue check.
                requireView().findViewById<EditText>(R.id.etSelectMoreAddress).error = null
                // Reset so that a later broadcast fills the main field unless the extra field is
                // tapped again.
                delivarySelected = false
                requireView().findViewById<EditText>(R.id.etSelectMoreAddress).setText(intent.getStringExtra("area")+","+intent.getStringExtra("emirate"))
            }
            else
            {
                requireView().findViewById<EditText>(R.id.etSelectAddress).setText(intent.getStringExtra("area")+","+intent.getStringExtra("emirate"))
                // Only a main address reveals Continue; filling the extra field alone does not.
                requireView().findViewById<Button>(R.id.btnContinue).visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Pairs with the registerReceiver call in onActivityCreated; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        requireActivity().unregisterReceiver(address)
    }

    override fun onClick(p0: View?)
    {
        // Dispatches on the clicked view's id; any id not listed falls through with no effect.
        when (p0!!.id)
        {
            R.id.btnContinue ->
            {
                // The checks run in order: the main field must hold text, and if the extra field
                // is shown it must hold text too. Only then is the task left for login.
                if(requireView().findViewById<EditText>(R.id.etSelectAddress).text.isNotEmpty())
                {
                    // A hidden extra field is skipped even if it still holds text from before it
                    // was hidden.
                    if(requireView().findViewById<EditText>(R.id.etSelectMoreAddress).visibility == View.VISIBLE)
                    {
                        if(requireView().findViewById<EditText>(R.id.etSelectMoreAddress).text.isNotEmpty())
                        {
                            // finishAffinity finishes this activity and those below it in the
                            // task, so these screens are not kept behind LoginActivity.
                            ActivityCompat.finishAffinity(requireActivity())
                            startActivity(Intent(requireActivity(), LoginActivity::class.java))
                        }
                        else
                        {
                            // Marks the empty extra field with an error and plays the shake
                            // animation on it.
                            requireView().findViewById<EditText>(R.id.etSelectMoreAddress).error = "Select Address"
                            requireView().findViewById<EditText>(R.id.etSelectMoreAddress).startAnimation(CommonMethods.shakeError())
                        }
                    }
                    else
                    {
                        ActivityCompat.finishAffinity(requireActivity())
                        startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    }
                }
                else
                {
                    // Same error marking and shake as above, for the empty main field.
                    requireView().findViewById<EditText>(R.id.etSelectAddress).error = "Select Address"
                    requireView().findViewById<EditText>(R.id.etSelectAddress).startAnimation(CommonMethods.shakeError())
                }
            }
            // Forwards the tap to whichever check icon is showing, so tapping the text toggles the
            // extra field just as tapping the icon does.
            R.id.tvAddMoreLocation ->
            {
                if(requireView().findViewById<ImageView>(R.id.ivUnselected).visibility == View.GONE)
                {
                    requireView().findViewById<ImageView>(R.id.ivSelected).performClick()
                }
                else
                {
                    requireView().findViewById<ImageView>(R.id.ivUnselected).performClick()
                }
            }
            // Acts only while ivSelected is hidden: it shows the extra field and swaps the icons,
            // so exactly one icon stays visible.
            R.id.ivUnselected ->
            {
                if(requireView().findViewById<ImageView>(R.id.ivSelected).visibility == View.GONE)
                {
                    requireView().findViewById<EditText>(R.id.etSelectMoreAddress).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.ivSelected).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.ivUnselected).visibility = View.GONE
                }
            }
            // Mirror of the branch above: it hides the extra field and swaps the icons back, so
            // Continue no longer checks that field.
            R.id.ivSelected ->
            {
                if(requireView().findViewById<ImageView>(R.id.ivUnselected).visibility == View.GONE)
                {
                    requireView().findViewById<EditText>(R.id.etSelectMoreAddress).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.ivSelected).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.ivUnselected).visibility = View.VISIBLE
                }
            }
        }
    }

    // Builds a modal popup list of arrayList anchored to view. A picked row writes its text into
    // view, clears its error and reveals Continue. The row text comes from positionsArrayList at
    // the clicked index, so arrayList must hold the same entries in the same order.
    fun listPopUp(arrayList:  ArrayList<String>, view: TextView)
    {
        // Initialize a new instance of ListPopupWindow
        listPopupWindow = ListPopupWindow(requireActivity())

        // ListPopupWindow requires an adapter to display the list items. So we create an array adapter
        val adapter = ArrayAdapter<String>(
            requireActivity(),
            R.layout.item_popup_list,
            arrayList
        )

        // Set the list adapter for popup list
        listPopupWindow.setAdapter(adapter)

        // Set an item click listener for popup list
        listPopupWindow.setOnItemClickListener(object : AdapterView.OnItemClickListener
        {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {

                view.setText(positionsArrayList.get(position))
                view.error = null

                if(view.text!=null)
                {
                    requireView().findViewById<Button>(R.id.btnContinue).visibility = View.VISIBLE
                }
                // Dismiss the popup window
                listPopupWindow.dismiss()
            }
        })

        // Set a modal dialog/popup window for popup list
        // If true, back key and outside touch should dismiss popup window
        // If false, views outside the popup list is put in an inactive state
        // In this case the outside touch events do not dismiss the popup list window
        listPopupWindow.setModal(true)

        // The anchor sets where the popup is placed relative to view when it is shown.
        listPopupWindow.anchorView = view
    }
}
