/*
 * Gives each subclass dialog its view from one layout resource, inflated with the container's
 * parameters but not attached, which onCreateView leaves to the framework.
 */
package com.valvovo.washapp.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

/**
 * Inflates the layout the subclass names in setLayoutToInsert.
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun setLayoutToInsert(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutToInsert(), container, false)
    }
}
