package com.valvovo.washapp.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * A date picker that opens on the arguments year, month and day and allows no date before minTime.
 */
class DatePickerFragment : DialogFragment() {

    private var onDateSetListener: DatePickerDialog.OnDateSetListener? = null

    fun setCallBack(onDate: DatePickerDialog.OnDateSetListener) {
        onDateSetListener = onDate
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val dialog = DatePickerDialog(requireActivity(), onDateSetListener, args.getInt("year"), args.getInt("month"), args.getInt("day"))
        dialog.datePicker.minDate = args.getLong("minTime")
        return dialog
    }
}
