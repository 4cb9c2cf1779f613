package com.valvovo.washapp.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.valvovo.washapp.R
import com.valvovo.washapp.dialog.ShowLocations
import com.valvovo.washapp.model.AddAddress
import com.valvovo.washapp.model.Address
import com.valvovo.washapp.model.Area
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.AddressViewModel
import com.valvovo.washapp.viewModels.CommonViewModel
import kotlinx.android.synthetic.main.fragment_after_signup_addressdetails.*

class AfterSignupAddressDefaultActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener {
    // Stays null until onMapReady runs, and moveMap skips its map calls while it is null.
    private var mMap: GoogleMap? = null
    // The emirate id, area id, lat and lng go into the save request. Several places set them: the
    // locations observer, the SelectedLoc receiver, the popup, and onMapReady when editing.
    // Whichever writes last wins. Zero means nothing has been picked, and the save checks look
    // only at the location text, not at these values.
    private var emirate_id: Int = 0
    private var area_id: Int = 0
    private var lat: Double = 0.0
    private var lng: Double = 0.0
    // intialize replaces this with the instance from ViewModelProviders before it observes it or
    // loads locations.
    var commonViewModel: CommonViewModel = CommonViewModel()
    lateinit var listPopupWindow: ListPopupWindow
    // Holds the display strings in the form "area, emirate". They run parallel to
    // positionArrayListLatNlg, so index i in one matches index i in the other, and listPopUp
    // depends on that.
    var positionArrayList: ArrayList<String> = ArrayList()
    var positionArrayListLatNlg: ArrayList<Area> = ArrayList()
    // onMapReady sets this to true only when the intent has a "data" extra, and it makes the save
    // call editAddress instead of addAddress.
    private var isEdit: Boolean = false
    // addressId and userId come from the edited address and stay 0 for a new one.
    private var addressId: Int = 0
    private var userId: Int = 0

    // This is not obtained through ViewModelProviders, so it belongs to this activity instance.
    // intialize observes its addressResponse.
    var addressViewModel: AddressViewModel = AddressViewModel()

    // Handles the three views registered at the end of intialize, and p0 is asserted non-null.
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.btnSaveContinue -> {
                // The checks run in order and only the first blank field is reported. For example,
                // if the name and street are filled but the flat is blank, only the flat toast
                // shows. Building and postal code may be empty.
                if (etAddressName.text.trim().isEmpty()) {
                    Toast.makeText(this, "Address Name is required", Toast.LENGTH_LONG).show()
                } else if (etSelectStreet.text.trim().isEmpty()) {
                    Toast.makeText(this, "Street Address is required", Toast.LENGTH_LONG).show()
                } else if (etFlat.text.trim().isEmpty()) {
                    Toast.makeText(this, "Flat no. is required", Toast.LENGTH_LONG).show()
                } else if (etSelectLocation.text.trim().isEmpty()) {
                    Toast.makeText(this, "Location is required", Toast.LENGTH_LONG).show()
                } else {
                    if (isEdit) {
                        // Editing keeps the existing id and user id, trims every text field, and
                        // sends the checkbox as 1 or 0.
                        val address = AddAddress(
                            addressId,
                            etSelectStreet.text.toString().trim(),
                            area_id,
                            etBuilding.text.toString().trim(),
                            etSelectLocation.text.toString().trim(),
                            emirate_id,
                            etFlat.text.toString().trim(),
                            if (isDefault.isChecked) 1 else 0,
                            lat,
                            lng,
                            etPostalCode.text.toString().trim(),
                            etAddressName.text.toString().trim(),
                            userId
                        )

                        // The reply arrives through the addressResponse observer, which closes
                        // this screen.
                        addressViewModel.editAddress(address, this)
                    } else {
                        // A new address goes out with id 0 and user id 0.
                        val address = AddAddress(
                            0,
                            etSelectStreet.text.toString(),
                            area_id,
                            etBuilding.text.toString(),
                            etSelectLocation.text.toString(),
                            emirate_id,
                            etFlat.text.toString(),
                            if (isDefault.isChecked) 1 else 0,
                            lat,
                            lng,
                            etPostalCode.text.toString(),
                            etAddressName.text.toString(),
                            0
                        )
                        addressViewModel.addAddress(address, this)

                    }


                }
            }

            R.id.ivBackArrow -> {

                onBackPressed()

            }

            R.id.tvSkipStep -> {
                // Clearing the task first leaves MainActivity as the only screen, so back does not
                // return here.
                finishAffinity()

                startActivity(Intent(this, MainActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These flags let the layout extend behind the system bars, and they are set before the
        // content view.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_after_signup_addressdetails)
        intialize()
    }

    private fun intialize() {
        // Either extra means the screen was opened from inside the app, so the checkbox is enabled
        // and back is offered. Without them this is the post-signup step: skip is shown and the
        // checkbox keeps its layout state, which the addressResponse observer reads.
        if (intent.hasExtra("isFromAddress") || intent.hasExtra("isFromPickup")) {
            isDefault.isEnabled = true
            // With no "data" extra the screen adds a new address. Otherwise onMapReady fills the
            // form later.
            if (!intent.hasExtra("data")) {
                isDefault.isChecked = false
                btnSaveContinue.text = "Save"
                tvTitle.text = "Add New Address"
            } else {
                btnSaveContinue.text = "Update"
                tvTitle.text = "Edit Address"
            }
            ivBackArrow.visibility = View.VISIBLE
            tvSkipStep.visibility = View.INVISIBLE
        } else {
            ivBackArrow.visibility = View.GONE
            tvSkipStep.visibility = View.VISIBLE
            btnSaveContinue.text = "Save & Continue"
            tvTitle.text = "Address Details"
        }
        // This cast throws if the layout has no SupportMapFragment with id map.
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        // Runs on every emission and appends to both lists without clearing them first.
        commonViewModel.getLocations().observe(this, Observer {
            // In the pickup flow the location is locked to the area stored in Prefs, and only the
            // matching entry goes into the lists.
            if (intent.hasExtra("isFromPickup")) {
                val area = Prefs.with(this).getInt("area-id", 0)
                val emirate = Prefs.with(this).getInt("emirat-id", 0)

                // Example: the stored area is 5 and the emirate is 2. Entries before the match
                // take the else-if branch while the list is empty, so the stored lat2, lng2 and
                // text are used. The match then replaces them. Later entries that do not match
                // skip both branches.
                for (i in 0 until it.areas.size) {
                    val position = (it.areas[i].area + ", " + it.areas[i].emirate)

                    if (area == it.areas[i].id && emirate == it.areas[i].emirate_id) {
                        positionArrayList.add(position)
                        positionArrayListLatNlg.add(it.areas[i])

                        area_id = area
                        emirate_id = emirate
                        // Any failure in this block is swallowed, so the previous values stay.
                        try {
                            val position1 = positionArrayListLatNlg[0]
                            lat = position1.lat
                            lng = position1.lng
                            moveMap(LatLng(positionArrayListLatNlg[0].lat, positionArrayListLatNlg[0].lng))
                            etSelectLocation.setText(positionArrayList[0])
                            etSelectLocation.isEnabled = false
                        } catch (e: Exception) {

                        }
                    } else if (positionArrayListLatNlg.isEmpty()) {
                        // Until the stored area is found, the location saved with it stands in.
                        area_id = area
                        emirate_id = emirate
                        try {
                            lat = Prefs.with(this).getString("lat2", "").toDouble()
                            lng = Prefs.with(this).getString("lng2", "").toDouble()
                            moveMap(LatLng(lat, lng))
                            etSelectLocation.setText(Prefs.with(this).getString("text", ""))
                            etSelectLocation.isEnabled = false
                        } catch (e: Exception) {

                        }
                    }
                }


            } else {
                // Outside pickup every area is offered. The loop and addAll append in the same
                // order, so the indices line up.
                for (i in 0 until it.areas.size) {
                    val position = (it.areas[i].area + ", " + it.areas[i].emirate)
                    positionArrayList.add(position)
                }
                positionArrayListLatNlg.addAll(it.areas)
            }
            // The listener is attached inside the observer, so tapping the field does nothing
            // before the first emission. The "for" flag tells the dialog whether this is pickup,
            // and the choice returns through the SelectedLoc broadcast.
            etSelectLocation.setOnClickListener {
                val showDialog = ShowLocations()
                val bundle = Bundle()
                bundle.putBoolean("for", intent.hasExtra("isFromPickup"))
                showDialog.arguments = bundle
                CommonMethods.showDialogFragmentWithoutAnimation(this, showDialog)
            }
        })

        // Fires once an add or edit reply arrives.
        addressViewModel.addressResponse().observe(this, Observer {
            // An enabled checkbox means the screen was opened from an existing flow, so just return to it
            if (isDefault.isEnabled) {
                finish()
            } else {
                finishAffinity()
                startActivity(Intent(this, MainActivity::class.java))
            }
        })
        btnSaveContinue.setOnClickListener(this)
        tvSkipStep.setOnClickListener(this)
        ivBackArrow.setOnClickListener(this)
        // Starts the request with "", 0 and 20, and the results reach the locations observer
        // above.
        commonViewModel.locations(this, "", 0, 20)

        // Because it is not exported, only broadcasts from this app reach the receiver. onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(
            this,
            selectedLoc,
            IntentFilter("SelectedLoc"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    // Created with the activity, before intialize registers it.
    var selectedLoc = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The intent is asserted non-null, and missing extras default to 0 or 0.0. The text
            // joins area and emirate with a bare comma, unlike the ", " used in positionArrayList.
            area_id = intent!!.getIntExtra("areaId", 0)
            emirate_id = intent.getIntExtra("emirateId", 0)
            lat = intent.getDoubleExtra("lat", 0.0)
            lng = intent.getDoubleExtra("lng", 0.0)
            etSelectLocation.setText(intent.getStringExtra("area") + "," + intent.getStringExtra("emirate"))
            moveMap(LatLng(lat, lng))

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in intialize.
        unregisterReceiver(selectedLoc)
    }


    // The popup rows come from arrayList, but a click reads positionArrayList and the given
    // positionArrayListLatNlg at the same position, so all three must line up. The popup is only
    // configured here and never shown.
    fun listPopUp(arrayList: ArrayList<String>, view: TextView, positionArrayListLatNlg: ArrayList<Area>) {
        listPopupWindow = ListPopupWindow(this)
        listPopupWindow.setAdapter(ArrayAdapter(this, R.layout.item_popup_list, arrayList))
        listPopupWindow.setOnItemClickListener { parent: AdapterView<*>?, itemView: View?, position: Int, id: Long ->
            view.text = positionArrayList[position]
            area_id = positionArrayListLatNlg[position].id
            emirate_id = positionArrayListLatNlg[position].emirate_id
            lat = positionArrayListLatNlg[position].lat
            lng = positionArrayListLatNlg[position].lng
            listPopupWindow.dismiss()
            moveMap(LatLng(positionArrayListLatNlg[position].lat, positionArrayListLatNlg[position].lng))
        }
        listPopupWindow.isModal = true
        listPopupWindow.anchorView = view
    }

    // Runs asynchronously after getMapAsync, so earlier moveMap calls may have done nothing.
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // The map is display-only, and its view changes only through moveMap.
        mMap!!.uiSettings.setAllGesturesEnabled(false)
        // The starting camera position used before any address is known.
        val dubai = LatLng(25.2048, 55.2708)
        moveMap(dubai)

        // Edit mode is detected here rather than in intialize, so isEdit stays false until the map
        // is ready.
        if (intent.hasExtra("data")) {
            isEdit = true
            tvSkipStep.visibility = View.INVISIBLE

            val address = Gson().fromJson(intent.getStringExtra("data"), Address::class.java)

            // When the edited address is already the default, any change to the checkbox shows the
            // toast and forces it back to checked. The default can only move by marking another
            // address. For a non-default address the box toggles freely.
            findViewById<CheckBox>(R.id.isDefault).setOnCheckedChangeListener({ buttonView: CompoundButton?, b: Boolean ->
                if (address.is_default == 1) {
                    Toast.makeText(this, "Please check other address as default", Toast.LENGTH_SHORT).show()
                    findViewById<CheckBox>(R.id.isDefault).isChecked = true
                }
            })

            // Copies the stored address into the form and the selection state. city fills the
            // location field.
            addressId = address.id
            userId = address.user_id
            findViewById<EditText>(R.id.etAddressName).setText(address.title.toString())
            findViewById<EditText>(R.id.etSelectStreet).setText(address.address.toString())
            findViewById<EditText>(R.id.etFlat).setText(address.flat_no.toString())
            findViewById<EditText>(R.id.etBuilding).setText(address.building_name.toString())
            findViewById<CheckBox>(R.id.isDefault).isChecked = address.is_default == 1
            findViewById<EditText>(R.id.etPostalCode).setText(address.postal_code.toString())
            findViewById<EditText>(R.id.etSelectLocation).setText(address.city.toString())
            area_id = address.area_id
            emirate_id = address.emirate_id
            // Parses the stored coordinates, and a non-numeric value throws here.
            lat = address.lat.toDouble()
            lng = address.lng.toDouble()
            moveMap(LatLng(lat, lng))


        }


    }

    // Does nothing until onMapReady has set mMap. Callers are the locations observer, the
    // location receiver, the popup and onMapReady itself.
    fun moveMap(latLng: LatLng) {
        // Clearing first leaves exactly one marker, and the camera zooms to level 12 on it.
        mMap?.clear()
        mMap?.addMarker(MarkerOptions().position(latLng))
        mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))

    }

}
