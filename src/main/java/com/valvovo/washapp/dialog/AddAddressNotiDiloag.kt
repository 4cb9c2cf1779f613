/*
 * Shows the dialog_fragment layout in a dialog with the transparent style; it adds no behavior of
 * its own.
 */
package com.valvovo.washapp.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import com.valvovo.washapp.R

class AddAddressNotiDiloag(context: Context) : Dialog(context, R.style.TransparentDilaog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_fragment)
    }
}
