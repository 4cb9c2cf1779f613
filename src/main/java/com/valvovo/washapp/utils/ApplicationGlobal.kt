/*
 * Application subclass that initialises Fresco image loading, Branch and Crashlytics through
 * Fabric once per process, before any activity is created.
 */
package com.valvovo.washapp.utils

import android.app.Application

import com.crashlytics.android.Crashlytics
import com.facebook.drawee.backends.pipeline.Fresco

import io.branch.referral.Branch
import io.fabric.sdk.android.Fabric

class ApplicationGlobal : Application() {

    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
        Branch.getAutoInstance(this)
        Fabric.with(this, Crashlytics())
    }
}
