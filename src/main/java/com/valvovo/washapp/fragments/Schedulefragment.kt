/*
 * Lets the user build a list of pickup and delivery schedules, set each one's dates and time
 * slots, and submit the list. On creation it observes SchdeuleViewModel for saved schedules and
 * CommonViewModel for time slot labels, then starts both loads, and each saved schedule becomes a
 * row in llSchedulePick. Each row is one PojoSchdeule in listData at index row number minus one.
 * The plus and minus buttons append or drop the last row and the last item together, so the two
 * stay aligned. Date taps store the target TextView, row and field in shared fields that ondate
 * reads later, while time taps write through a popup. Continue runs isVerified, posts listData
 * under the key schedule, and on success broadcasts ADD_TO_BASKET.
 */
package com.valvovo.washapp.fragments

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.valvovo.washapp.R
import com.valvovo.washapp.model.PojoSchdeule
import com.valvovo.washapp.model.PojoSuccess
import com.valvovo.washapp.model.PojoTimeSlot
import com.valvovo.washapp.utils.CommonFunctions
import com.valvovo.washapp.viewModels.CommonViewModel
import com.valvovo.washapp.viewModels.SchdeuleViewModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Implements View.OnClickListener so the plus, minus and continue buttons all go through onClick,
 * which switches on the view id.
 */
class Schedulefragment : BaseFragment(),View.OnClickListener {
    lateinit var vi: View
    /**
     * Count of schedule rows on screen, which is also the number given to the newest row;
     * tvNoSchedulePick shows this value.
     */
    var currentIndexForPick: Int = 1
    /**
     * Labels for the pickup and delivery time popups; both lists are cleared and refilled from the
     * same slots whenever the time slot LiveData emits.
     */
    private var positionsArrayPickup: ArrayList<String> = ArrayList()
    private var positionsArrayDelivery: ArrayList<String> = ArrayList()
    /**
     * These default instances are replaced in onActivityCreated by instances from
     * ViewModelProviders that are scoped to this fragment.
     */
    private var laundryViewModel: SchdeuleViewModel = SchdeuleViewModel()
    private var commonViewModel: CommonViewModel = CommonViewModel()
    lateinit var listPopupWindow: ListPopupWindow
    private var dateYYMMDD: String? = null
    /**
     * 0 sends the pending picked date to pickup_date; any other value sends it to dropoff_date.
     */
    private var type: Int = 0
    /**
     * 1-based row number whose listData item receives the pending date; ondate writes index pos -
     * 1.
     */
    private var pos: Int = 0
    /**
     * TextView that ondate fills; the row click listeners set it just before the picker opens.
     */
    private var view: TextView? = null
    private var currentDateInString: String = ""
    var pickUpTimeChanged: Boolean = false
    /**
     * Set when a pickup date is re-picked and cleared when a pickup slot is chosen; while it is
     * set, isVerified fails for every row because the flag is shared by all rows.
     */
    var clearPickupTime: Boolean = false
    /**
     * Message left by the last isVerified run; when it is empty, onClick shows the generic message
     * instead.
     */
    var toast: String = ""

    /**
     * The picker month is 0-based, hence month + 1: day 5 with month index 2 gives 05/03/ followed
     * by the year.
     */
    private val ondate: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { picker, year, month, dayOfMonth ->
        dateYYMMDD = String.format("%02d", dayOfMonth) + "/" + String.format("%02d", month + 1) + "/" + year.toString()
        Log.i("DATEE", "CALENDER " + CommonFunctions.formatDate("dd/MM/yyyy", "dd-MMM-yy", dateYYMMDD!!))
        currentDateInString = dayOfMonth.toString()
        // The stored value takes the dd-MMM-yy display form and replaces any server form, so
        // isVerified must handle both shapes.
        view!!.text = CommonFunctions.formatDate("dd/MM/yyyy", "dd-MMM-yy", dateYYMMDD!!)
        if (type == 0) {
            listData.get(pos - 1).pickup_date = view!!.text.toString()
        } else {
            listData.get(pos - 1).dropoff_date = view!!.text.toString()
        }

    }
    /**
     * One item per row in llSchedulePick, in row order; this is the list that is posted on
     * continue.
     */
    private val listData: MutableList<PojoSchdeule> = ArrayList()

    override fun setLayoutToInsert(): Int {
        return R.layout.fragment_schedule
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvNoSchedulePick).text = currentIndexForPick.toString()
        requireView().findViewById<ImageView>(R.id.ivPlusPick).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivMinusPick).setOnClickListener(this)
        commonViewModel = ViewModelProviders.of(this).get(CommonViewModel::class.java)
        laundryViewModel = ViewModelProviders.of(this).get(SchdeuleViewModel::class.java)
        // A non-empty result numbers rows from 1 and adds one view per schedule, then replaces
        // listData with the same items so indexes match the row numbers.
        laundryViewModel.schdeuleMutableLiveData.observe(this, object : Observer<List<PojoSchdeule>> {
            override fun onChanged(data: List<PojoSchdeule>?) {
                if (data!!.isNotEmpty()) {
                    currentIndexForPick = 0
                    for (a in data) {
                        currentIndexForPick++
                        addView(requireView().findViewById(R.id.llSchedulePick), currentIndexForPick, a)
                    }
                    requireView().findViewById<TextView>(R.id.tvNodata).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvNoSchedulePick).text = currentIndexForPick.toString()
                    listData.clear()
                    listData.addAll(data)
                    Log.i("ListData", Gson().toJson(listData).toString())
                } else {
                    // An empty result shows the no-data label and resets the count, leaving
                    // listData as it was.
                    requireView().findViewById<TextView>(R.id.tvNodata).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNoSchedulePick).text = "0"
                    currentIndexForPick = 0

                }
            }
        })
        // Any emission counts as success here; the broadcast carries CLICKED=HOME for whatever
        // receiver listens for ADD_TO_BASKET.
        laundryViewModel.postMutableLiveData.observe(this, object : Observer<PojoSuccess> {
            override fun onChanged(data: PojoSuccess?) {
                Toast.makeText(activity, "Scheduled updated successfully", Toast.LENGTH_SHORT).show()
                val intent = Intent("ADD_TO_BASKET")
                intent.putExtra("CLICKED", "HOME")
                activity!!.sendBroadcast(intent)

            }

        })
        // The observers are attached first and the loads are started afterwards.
        laundryViewModel.addAddress(activity!!)
        commonViewModel.getTimeSlots().observe(this, object : Observer<List<PojoTimeSlot>> {
            override fun onChanged(data: List<PojoTimeSlot>?) {
                positionsArrayPickup.clear()
                positionsArrayDelivery.clear()
                for (a in data!!) {
                    positionsArrayPickup.add(a.time_slot!!)
                    positionsArrayDelivery.add(a.time_slot!!)
                }
            }

        })
        commonViewModel.timeSlots(activity!!)
    }

    override fun onClick(p0: View) {
        when (p0.id) {
            R.id.ivMinusPick -> {
                // With no rows left, a minus tap only shows the no-data label.
                if (currentIndexForPick == 0) {
                    requireView().findViewById<TextView>(R.id.tvNodata).visibility = View.VISIBLE
                } else if (currentIndexForPick > 0) {
                    currentIndexForPick--
                    requireView().findViewById<TextView>(R.id.tvNoSchedulePick).text = currentIndexForPick.toString()
                    // Drops the last item and then the last row view, which keeps row n paired
                    // with index n - 1.
                    listData.removeAt(listData.size - 1)
                    if (currentIndexForPick == 0) {
                        requireView().findViewById<TextView>(R.id.tvNodata).visibility = View.VISIBLE
                    }
                    removeView(requireView().findViewById(R.id.llSchedulePick))
                }

            }
            R.id.btnContinue -> {
                // On failure, isVerified leaves its specific reason in toast, or leaves toast
                // empty for a missing field or a past pickup date.
                if (isVerified()) {
                    val map: HashMap<String, Any> = HashMap()
                    map.put("schedule", listData)
                    laundryViewModel.postSchedule(activity!!, map)
                } else {
                     if(toast.length>0){
                         Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show()
                    }else{
                         Toast.makeText(activity, "Please select all valid values", Toast.LENGTH_SHORT).show()
                    }

                }
            }
            R.id.ivPlusPick -> {
                requireView().findViewById<TextView>(R.id.tvNodata).visibility = View.GONE
                currentIndexForPick++
                requireView().findViewById<TextView>(R.id.tvNoSchedulePick).text = currentIndexForPick.toString()
                // A new row starts with empty strings, which isVerified treats as missing and
                // addView shows as blank.
                val data = PojoSchdeule()
                data.dropoff_time_slot = ""
                data.pickup_date = ""
                data.pickup_time_slot = ""
                data.dropoff_date = ""
                listData.add(data)
                addView(requireView().findViewById(R.id.llSchedulePick), currentIndexForPick, data)
            }
        }
    }

    /**
     * Checks every row in order and stops at the first failure. A row needs all four fields filled
     * and clearPickupTime unset. A pickup today needs a start hour at least two above
     * CommonFunctions.nextHour, a pickup in server form must not be in the past, and most branches
     * need delivery at least two days after pickup.
     */
    private fun isVerified(): Boolean {
        var isDisplay = true
        // Today's date is put into dd-MMM-yy so it can be compared with dates the user picked,
        // which are stored in that form.
        val currentDate = SimpleDateFormat("dd/MM/yyyy").format(Date())
        val date = CommonFunctions.formatDate("dd/MM/yyyy", "dd-MMM-yy", currentDate)
        Log.i("DATEE", "CURREENT " + CommonFunctions.formatDate("dd/MM/yyyy", "dd-MMM-yy", currentDate))
        Log.i("NextHour", CommonFunctions.nextHour.toString())
        for (a in listData) {

            // Reset for each row; because every failure breaks the loop, toast ends up holding the
            // failing row's message.
            toast = ""
            if (a.pickup_date.length > 0 && a.dropoff_date.length > 0 && ((a.pickup_time_slot.length > 0) && !clearPickupTime) && (a.dropoff_time_slot.length > 0)) {
                // Same-day pickup picked in the app; the row still goes through the date branches
                // below afterwards.
                if (CommonFunctions.millseconds("dd-MMM-yy", a.pickup_date) == CommonFunctions.millseconds("dd-MMM-yy", date)) {
                    // The slot text before the first hyphen gives the AM/PM marker from its
                    // second- and third-last characters, and the hour from its first two
                    // characters: "10 AM " yields AM and 10, and "9 PM " yields PM and 9.
                    val pickUpHrPattern = a.pickup_time_slot.split("-")[0].substring(a.pickup_time_slot.split("-")[0].length - 3, a.pickup_time_slot.split("-")[0].length - 1)
                    var pickUpHrInt = a.pickup_time_slot.split("-")[0].substring(0, 2).trim().toInt()
                    val dropOffHrPattern = a.dropoff_time_slot.split("-")[0].substring(a.dropoff_time_slot.split("-")[0].length - 3, a.dropoff_time_slot.split("-")[0].length - 1)
                    var dropOffHrInt = a.dropoff_time_slot.split("-")[0].substring(0, 2).trim().toInt()
                    // This moves PM hours onto a 24-hour scale: 3 PM becomes 15, and 12 PM stays
                    // 12.
                    if (pickUpHrPattern == "PM") {
                        if (pickUpHrInt != 12) pickUpHrInt += 12
                        // A start hour must exceed the nextHour value by at least 2. With
                        // a value of 14, hour 15 fails and 16 passes. The check below with +1
                        // covers this one as well.
                        if (pickUpHrInt <= CommonFunctions.nextHour!!.toLong()) {
                            isDisplay = false
                            toast = "Time should be after 2 hr from current time"
                            break
                        }
                        if (pickUpHrInt <= CommonFunctions.nextHour!!.toLong() + 1) {
                            isDisplay = false
                            toast = "Time should be after 2 hr from current time"
                            break
                        }
                    } else {
                        if (pickUpHrInt <= CommonFunctions.nextHour!!.toLong()) {
                            isDisplay = false
                            toast = "Time should be after 2 hr from current time"
                            break
                        }
                        if (pickUpHrInt <= CommonFunctions.nextHour!!.toLong() + 1) {
                            isDisplay = false
                            toast = "Time should be after 2 hr from current time"
                            break
                        }

                    }
                    if (dropOffHrPattern == "PM") {
                        if (dropOffHrInt != 12) dropOffHrInt += 12

                    }
                }
                // Dates containing T came from the server in yyyy-MM-dd'T' form, so only the part
                // before T is parsed as yyyy-MM-dd.
                if (a.pickup_date.contains("T") && a.dropoff_date.contains("T")) {
                    // A past pickup fails with an empty toast, so the user sees the generic
                    // message.
                    if (CommonFunctions.millseconds("yyyy-MM-dd", a.pickup_date.split("T")[0]) < CommonFunctions.millseconds("dd-MMM-yy", date)) {

                        isDisplay = false
                        toast = ""
                        break
                    } else {
                        // When both dates are in server form, only the same-day hour rule applies;
                        // the two-day delivery gap is not checked in this branch.
                        if (CommonFunctions.millseconds("yyyy-MM-dd", a.pickup_date.split("T")[0]) == CommonFunctions.millseconds("dd-MMM-yy", date)) {
                            val pickUpHrPattern = a.pickup_time_slot.split("-")[0].substring(a.pickup_time_slot.split("-")[0].length - 3, a.pickup_time_slot.split("-")[0].length - 1)
                            var pickUpHrInt = a.pickup_time_slot.split("-")[0].substring(0, 2).trim().toInt()
                            val dropOffHrPattern = a.dropoff_time_slot.split("-")[0].substring(a.dropoff_time_slot.split("-")[0].length - 3, a.dropoff_time_slot.split("-")[0].length - 1)
                            var dropOffHrInt = a.dropoff_time_slot.split("-")[0].substring(0, 2).trim().toInt()

                            if (pickUpHrPattern == "PM") {
                                if (pickUpHrInt != 12) pickUpHrInt += 12
                                if (pickUpHrInt <= CommonFunctions.nextHour!!.toLong()) {
                                    toast = "Time should be after 2 hr from current time"
                                    isDisplay = false
                                    break
                                }
                                if (pickUpHrInt <= CommonFunctions.nextHour!!.toLong() + 1) {

                                    isDisplay = false
                                    toast = "Time should be after 2 hr from current time"
                                    break
                                }
                            } else {
                                if (pickUpHrInt <= CommonFunctions.nextHour!!.toLong()) {
                                    toast = "Time should be after 2 hr from current time"
                                    isDisplay = false
                                    break
                                }
                                if (pickUpHrInt <= CommonFunctions.nextHour!!.toLong() + 1) {
                                    isDisplay = false
                                    toast = "Time should be after 2 hr from current time"
                                    break
                                }


                            }
                            if (dropOffHrPattern == "PM") {
                                if (dropOffHrInt != 12) dropOffHrInt += 12
                            }
                        }
                    }


                } else if (a.pickup_date.contains("T")) {

                    // The pickup is in server form and the delivery was picked in the app, so each
                    // date is parsed with its own pattern.
                    if (CommonFunctions.millseconds("yyyy-MM-dd", a.pickup_date.split("T")[0]) < CommonFunctions.millseconds("dd-MMM-yy", date)) {
                        isDisplay = false
                        toast = ""
                        break
                    } else {
                        // A pickup on the 10th needs a delivery on the 12th or later.
                        if (CommonFunctions.millseconds("dd-MMM-yy", a.dropoff_date) < CommonFunctions.millseconds("yyyy-MM-dd", a.pickup_date.split("T")[0]) + 2 * 86400000L) {
                            isDisplay = false
                            toast = "Delivery day should be after 2 days from current day"
                            break
                        } else {
                            isDisplay = true

                        }
                    }

                } else if (a.dropoff_date.contains("T")) {

                    // 2 * 86400000 ms is two days, so a pickup on the 10th needs a server delivery
                    // date on the 12th or later.
                    if (CommonFunctions.millseconds("yyyy-MM-dd", a.dropoff_date.split("T")[0]) < CommonFunctions.millseconds("dd-MMM-yy", a.pickup_date) + 2 * 86400000L) {
                        Log.i("CurrentAll", "date " + date)
                        isDisplay = false
                        toast = "Delivery day should be after 2 days from current day"
                        break
                    } else {
                        isDisplay = true

                    }

                } else {

                    // Both dates were picked in the app; the same two-day gap applies.
                    if (CommonFunctions.millseconds("dd-MMM-yy", a.dropoff_date) < CommonFunctions.millseconds("dd-MMM-yy", a.pickup_date) + 2 * 86400000L) {
                        isDisplay = false
                        toast = "Delivery day should be after 2 days from current day"
                        break
                    } else {
                        isDisplay = true

                    }
                }
            } else {
                // Any empty field, or a cleared pickup time, fails with an empty toast.
                isDisplay = false
                break
            }
        }

        // An empty listData skips the loop and returns true, so continue posts an empty schedule
        // list.
        return isDisplay
    }


    /**
     * Builds a fresh popup on each call and stores it in listPopupWindow; callers must call show()
     * afterwards. type 2 writes the pickup slot and type 5 writes the delivery slot into row pos.
     */
    private fun listPopUp(arrayList: ArrayList<String>, textView: TextView, type: Int, pos: Int) {
        listPopupWindow = ListPopupWindow(activity!!)
        listPopupWindow.setAdapter(ArrayAdapter(activity!!, R.layout.item_popup_list, arrayList))
        listPopupWindow.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                textView.text = arrayList.get(position)
                when (type) {
                    2 -> {
                        listData.get(pos - 1).pickup_time_slot = arrayList.get(position)
                        // Choosing a pickup slot lifts the block that re-picking the pickup date
                        // set in isVerified.
                        clearPickupTime = false
                        pickUpTimeChanged = true
                    }
                    5 -> {
                        listData.get(pos - 1).dropoff_time_slot = arrayList.get(position)
                    }
                }
                listPopupWindow.dismiss()

            }

        })

        // The popup is modal and anchored under the tapped TextView.
        listPopupWindow.setModal(true)
        listPopupWindow.setAnchorView(textView)

    }

    /**
     * Inflates one schedule row, fills it from data and wires four tap handlers that capture
     * scheduleNo, so each row always edits listData index scheduleNo - 1.
     */
    private fun addView(linearLayout: LinearLayout, scheduleNo: Int, data: PojoSchdeule) {

        val vi = LayoutInflater.from(requireContext()).inflate(R.layout.add_view_schedule_fragment, null)
        vi.findViewById<TextView>(R.id.tvScheduleNo).text = "Schedule " + scheduleNo
        // Non-empty dates are expected in yyyy-MM-dd form and are shown as dd-MMM-yy; new rows
        // carry empty strings and stay blank.
        if (data.pickup_date.length > 0) {
            vi.findViewById<TextView>(R.id.tvWeek).text = CommonFunctions.formatDate("yyyy-MM-dd", "dd-MMM-yy", data.pickup_date)
        } else {
            vi.findViewById<TextView>(R.id.tvWeek).text = data.pickup_date
        }
        vi.findViewById<TextView>(R.id.tvTime).text = data.pickup_time_slot
        if (data.dropoff_date.length > 0) {
            vi.findViewById<TextView>(R.id.tvWeekDelivery).text = CommonFunctions.formatDate("yyyy-MM-dd", "dd-MMM-yy", data.dropoff_date)
        } else {
            vi.findViewById<TextView>(R.id.tvWeekDelivery).text = data.dropoff_date
        }
        vi.findViewById<TextView>(R.id.tvTimeDelivery).text = data.dropoff_time_slot
        vi.findViewById<TextView>(R.id.tvWeek).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Re-picking the pickup date blanks the pickup time and delivery date, on screen and
                // in listData. It also flags the pickup time as cleared, so verification fails
                // until a new slot is chosen.
                view = vi.findViewById(R.id.tvWeek)
                pos = scheduleNo
                type = 0
                // The clearing below runs as soon as the row is tapped, before and whether or not
                // a date is chosen; limit 0 sets the earliest date to now.
                openDatePicker(view!!.text.toString(), "", 0)
                vi.findViewById<TextView>(R.id.tvTime).text = ""
                vi.findViewById<TextView>(R.id.tvWeekDelivery).text = ""
                listData.get(pos - 1).pickup_time_slot = ""
                listData.get(pos - 1).dropoff_date = ""
                clearPickupTime = true
                pickUpTimeChanged = false
            }

        })
        // Both popups read the shared label lists when tapped, so they show whatever slots have
        // loaded by then.
        vi.findViewById<TextView>(R.id.tvTime).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listPopUp(positionsArrayPickup, vi.findViewById(R.id.tvTime), 2, scheduleNo)
                listPopupWindow.show()


            }

        })
        vi.findViewById<TextView>(R.id.tvWeekDelivery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The delivery picker needs the pickup text, because its earliest selectable date
                // is the pickup date plus two days.
                if (vi.findViewById<TextView>(R.id.tvWeek).text.length > 0) {
                    view = vi.findViewById(R.id.tvWeekDelivery)
                    pos = scheduleNo
                    type = 1
                    openDatePicker(view!!.text.toString(), vi.findViewById<TextView>(R.id.tvWeek).text.toString(), 1)
                } else {
                    Toast.makeText(activity, "Select pickup date", Toast.LENGTH_LONG).show()
                }

            }

        })


        vi.findViewById<TextView>(R.id.tvTimeDelivery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listPopUp(positionsArrayDelivery, vi.findViewById(R.id.tvTimeDelivery), 5, scheduleNo)
                listPopupWindow.show()
            }

        })
        // The row spans the layout width and takes its own height.
        val param = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        linearLayout.addView(vi, param)
    }


    /**
     * Always removes the last child, matching the removal of the last listData item in onClick.
     */
    private fun removeView(linearLayout: LinearLayout) {
        linearLayout.removeViewAt(linearLayout.childCount - 1)
    }

    /**
     * Passes the opening day and an earliest time in ms to DatePickerFragment, and registers
     * ondate as its callback. editDate, in dd-MMM-yy, reopens at the current value; otherwise the
     * picker opens on today.
     */
    private fun openDatePicker(editDate: String, pickUpDateOnly: String, limit: Int) {
        val newFragment = DatePickerFragment()
        val c = Calendar.getInstance()
        c.add(Calendar.DATE, 0)
        var pickUpDatePlusOne=""
        // For delivery, the earliest date is the pickup date plus two days, written back as
        // dd-MMM-yy.
        if (limit == 1) {
            Log.i("pickUp","old date "+pickUpDateOnly)
            val format1 = SimpleDateFormat("dd-MMM-yy")
            var cal = Calendar.getInstance();
            try {
                cal!!.time = format1.parse(pickUpDateOnly)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            cal!!.add(Calendar.DATE, 2);
            pickUpDatePlusOne=   format1 .format(cal!!.time)

        }
        val bundle = Bundle()
        if (editDate.length > 0) {
            // dd-M-yyyy gives plain numbers: a value shown as 07-Mar with a two-digit year becomes
            // 7-3 and the four-digit year, so day 7 and month index 2 after the -1.
            val date = CommonFunctions.formatDate("dd-MMM-yy", "dd-M-yyyy", editDate).split("-")
            val dayOfMonth = date[0].toInt()
            val month = date[1].toInt() - 1
            val year = date[2].toInt()
            // A pickup date picker cannot go earlier than the current moment.
            val min = if (limit == 1) {
                CommonFunctions.millseconds("dd-MMM-yy", pickUpDatePlusOne)
            } else {
                c.timeInMillis
            }
            bundle.putInt("year", year)
            bundle.putInt("month", month)
            bundle.putInt("day", dayOfMonth)
            bundle.putLong("minTime", min)


        } else {
            val min = if (limit == 1) {
                CommonFunctions.millseconds("dd-MMM-yy", pickUpDatePlusOne)
            } else {
                c.timeInMillis
            }
            // With no earlier value, the picker opens on today, while the earliest date still
            // follows limit.
            bundle.putInt("year", c.get(Calendar.YEAR))
            bundle.putInt("month", c.get(Calendar.MONTH))
            bundle.putInt("day", c.get(Calendar.DATE))
            bundle.putLong("minTime", min)
        }

        // The callback must be set before show(), because ondate is the only place where the
        // chosen date reaches the row and listData.
        newFragment.arguments = bundle
        newFragment.setCallBack(ondate)
        newFragment.show(childFragmentManager, "Date Picker")
    }
}
