/*
 * Shows a full-screen, top-anchored dialog that lists areas from CommonViewModel, with text search
 * and paged loading on scroll. onActivityCreated binds the RecyclerView to the shared list,
 * observes the view model's locations LiveData, requests the first page and registers a receiver
 * for "selectedLocation". Search and scrolling both change page before requesting, and the
 * observer reads page to decide whether a response replaces the list or is appended to it. When a
 * location is picked, its details are rebroadcast within the app package as "SelectedLoc", tagged
 * with forTo, and the dialog closes; onDestroy unregisters that receiver.
 */
package com.valvovo.washapp.dialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvovo.washapp.R
import com.valvovo.washapp.adapters.ShowLocationsAdapter
import com.valvovo.washapp.model.Area
import com.valvovo.washapp.model.NewLocations
import com.valvovo.washapp.viewModels.CommonViewModel

class ShowLocations: BaseDialogFragment()  {

    /**
     * Scroll bookkeeping, refreshed only on downward scrolls and used to detect that the last row
     * has come into view.
     */
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0
    private var firstVisibleItem: Int = 0
    private var commonViewModel: CommonViewModel =
        CommonViewModel()
    /**
     * Zero means the next response replaces the list; any higher value means it is appended after
     * removing the placeholder.
     */
    var page : Int = 0
    /**
     * Copied from the "for" argument and echoed back unchanged in the result broadcast.
     */
    var forTo = false
    /**
     * The adapter holds this same list, so it is changed in place and followed by notify calls; a
     * trailing null is the loading placeholder.
     */
    var positionArrayListLatNlg: ArrayList<Area?> = arrayListOf()
    var limit = 20
    override fun setLayoutToInsert(): Int = R.layout.dialog_fragment_show_locations

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog!!.window!!.attributes.gravity = Gravity.TOP
        super.onActivityCreated(savedInstanceState)
        if(arguments?.getBoolean("for") == true ){
            forTo = true
        }
        requireView().findViewById<RecyclerView>(R.id.rvLocationsList).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvLocationsList).adapter =
            ShowLocationsAdapter(activity!!,positionArrayListLatNlg)
        // The view model is scoped to this fragment, so the observer and every locations call
        // share one LiveData.
        commonViewModel =
            ViewModelProviders.of(this).get(CommonViewModel::class.java)
        commonViewModel.getLocations().observe(this, object : Observer<NewLocations> {
            override fun onChanged(locations: NewLocations?) {
                requireView().findViewById<ProgressBar>(R.id.proBar).visibility = View.GONE
                // A first page or a search result replaces everything shown.
                if (page == 0) {
                    positionArrayListLatNlg.clear()
                    positionArrayListLatNlg.addAll(locations!!.areas)
                    requireView().findViewById<RecyclerView>(R.id.rvLocationsList).adapter!!.notifyDataSetChanged()
                } else {
                    // Drops the placeholder before appending: with 21 entries and null at index
                    // 20, index 20 is removed, 20 new rows are added, and the size becomes 40.
                    if (positionArrayListLatNlg[positionArrayListLatNlg.size - 1] == null) {
                        val lastIndex = positionArrayListLatNlg.size - 1
                        positionArrayListLatNlg.removeAt(lastIndex)
                        requireView().findViewById<RecyclerView>(R.id.rvLocationsList).adapter!!.notifyItemRemoved(lastIndex)
                    }
                    positionArrayListLatNlg.addAll(locations!!.areas)
                    requireView().findViewById<RecyclerView>(R.id.rvLocationsList).adapter!!.notifyDataSetChanged()
                }
            }
        })
        // Initial request uses an empty query, page 0 and 20 rows; the spinner stays visible until
        // the observer hides it.
        commonViewModel.locations(activity!!,"",0,20)
        requireView().findViewById<ProgressBar>(R.id.proBar).visibility = View.VISIBLE
        // From Android 13, a runtime-registered receiver must declare its export state;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity!!.registerReceiver(selectedLoc, IntentFilter("selectedLocation"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity!!.registerReceiver(selectedLoc, IntentFilter("selectedLocation"))
        }
        requireView().findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every edit resets page so the response replaces the list; a non-empty query passes 0
            // as the last argument, and clearing the text asks for 20 again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                page = 0
                if(s.toString().trim().isNotEmpty()){
                    commonViewModel.locations(activity!!,s.toString(),0,0)
                }else{
                    commonViewModel.locations(activity!!,s.toString(),0,20)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvLocationsList).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager : LinearLayoutManager? = recyclerView.layoutManager as LinearLayoutManager ?
                if(layoutManager != null) {
                    if(dy > 0)
                    {
                        visibleItemCount = recyclerView.childCount
                        totalItemCount = layoutManager.itemCount
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                        // More rows load only while the list size is a multiple of 10. After 20
                        // rows, the placeholder makes the size 21, so further scrolling does not
                        // trigger another load until the new page arrives and the size reaches 40.
                        // A search already has all its rows, so it loads no more.
                        if(positionArrayListLatNlg.size % 10 == 0 && requireView().findViewById<EditText>(R.id.etSearch).text.trim().isEmpty())
                        {
                            // The end counts as reached when the first visible position plus the
                            // visible child count covers every item, for example 14 + 6 >= 20.
                            if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                                page++
                                // placeholder item shown while the next page loads
                                positionArrayListLatNlg.add(null)
                                commonViewModel.locations(activity!!,"",page,20)
                                // The spinner is hidden because the placeholder row stands in for
                                // it while the next page loads.
                                requireView().findViewById<ProgressBar>(R.id.proBar).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.rvLocationsList).adapter!!.notifyItemInserted(positionArrayListLatNlg.size-1)
                            }
                        }
                    }
                }
            }
        })
    }
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val width = WindowManager.LayoutParams.MATCH_PARENT
            val height = WindowManager.LayoutParams.MATCH_PARENT
            // The size is set in onStart, where the dialog window exists, so the dialog fills the
            // screen.
            dialog.window!!.setLayout(width, height)
        }
    }
    /**
     * Forwards the picked location; missing ids default to 0, missing coordinates to 0.0, and
     * missing names to null.
     */
    var selectedLoc: BroadcastReceiver = object :
        BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            activity!!.sendBroadcast(
                Intent("SelectedLoc").setPackage(activity!!.packageName).putExtra("for",forTo)
                    .putExtra("areaId", intent.getIntExtra("areaId", 0))
                    .putExtra("emirateId", intent.getIntExtra("emirateId", 0))
                    .putExtra("area", intent.getStringExtra("area"))
                    .putExtra("emirate", intent.getStringExtra("emirate"))
                    .putExtra("lat", intent.getDoubleExtra("lat", 0.0))
                    .putExtra("lng", intent.getDoubleExtra("lng", 0.0))
            )
            // Closes only after the result broadcast has been sent.
            dialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onActivityCreated, so the receiver does not outlive the
        // fragment.
        activity!!.unregisterReceiver(selectedLoc)
    }
}
