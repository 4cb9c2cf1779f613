// Stand-in for the Fabric SDK, which no registry here serves: crash reporting is a service not rebuilt, so with() only accepts its kits.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) {
    }
}
