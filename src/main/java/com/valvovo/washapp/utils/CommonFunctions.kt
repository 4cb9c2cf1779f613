/*
 * Shared helpers for screens, dates, errors and two locally stored carts. Each cart is an
 * OrderData in Prefs whose product map is keyed by product id: one under "OrderDataWashNew", the
 * other under "OrderDataWashNewBASKET". The add methods write a cart, and the count, total and
 * quantity methods read it back. A single progress dialog is held between showProgress and
 * dismissProgress, so those calls must be paired. A 403 in handleError leads to sessionExpired,
 * which wipes Prefs and restarts at SplashActivity.
 */
package com.valvovo.washapp.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.valvovo.washapp.R
import com.valvovo.washapp.activities.SplashActivity
import com.valvovo.washapp.model.OrderData
import com.valvovo.washapp.model.PojoHome
import com.valvovo.washapp.model.Product

import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import okhttp3.ResponseBody

import org.json.JSONObject

object CommonFunctions {

    fun showSnackBar(message: String, view: View) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    /**
     * Display.getSize reports the area available to the app, so system bars may be excluded.
     */
    fun getScreenWidth(activity: Context): Int {
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        wm.defaultDisplay.getSize(point)
        return point.x
    }


    /**
     * Parses with the original pattern and formats with the target pattern. For example, "HH:mm"
     * to "hh:mm a" turns "14:30" into "02:30 PM", with AM/PM text from the default locale.
     * Unparseable input falls back to the current time instead of throwing.
     */
    fun formatDate(original: String, target: String, date: String): String {

        val format = SimpleDateFormat(original)
        val format1 = SimpleDateFormat(target)

        var date1: Date
        try {
            date1 = format.parse(date)
        } catch (e: ParseException) {
            date1 = Date()
            e.printStackTrace()
        }

        val result = format1.format(date1)

        return result
    }

    fun addProduct(context: Context, product: Product) {
        // A missing saved object is treated as an empty cart.
        var orderData = Prefs.with(context).getObject("OrderDataWashNew", OrderData::class.java)

        if (orderData == null) {
            orderData = OrderData()
            orderData!!.product = HashMap()
        }

        val product1 = orderData!!.product
        // A positive quantity replaces the entry with the same id, so repeat calls overwrite
        // instead of adding up. Zero or a negative quantity removes the product.
        if (product.quantity > 0) {
            product1?.put(product.id, product)
        } else {
            product1!!.remove(product.id)
        }
        // Writes the whole cart object back under the same key.
        Prefs.with(context).save("OrderDataWashNew", orderData)
    }

    /**
     * Counts distinct products, not summed quantities. Nothing saved yet counts as 0.
     */
    fun addProductCount(context: Context): Int? {
        val product = Prefs.with(context).getObject("OrderDataWashNew", OrderData::class.java)
        return product?.product?.size ?: 0
    }



    /**
     * Works like addProduct on a separate key, so changes here never touch the other cart.
     */
    fun addProductBasket(context: Context, product: Product) {
        var orderData = Prefs.with(context).getObject("OrderDataWashNewBASKET", OrderData::class.java)

        if (orderData == null) {
            orderData = OrderData()
            orderData!!.product = HashMap()
        }

        val product1 = orderData!!.product
        if (product.quantity > 0) {
            product1?.put(product.id, product)
        } else {
            product1!!.remove(product.id)
        }
        Prefs.with(context).save("OrderDataWashNewBASKET", orderData)
    }
    fun addProductBasketCount(context: Context): Int {
        val product = Prefs.with(context).getObject("OrderDataWashNewBASKET", OrderData::class.java)
        return product?.product?.size ?: 0
    }

    /**
     * Type 1 uses regular_price, and any other value uses urgent_price. Example: regular prices
     * 50×3 and 20×1 give 170. An unsaved basket totals 0.
     */
    fun getBasketTotal(context: Context, type: Int): Int {
        var grandTotal = 0
        val product = Prefs.with(context).getObject("OrderDataWashNewBASKET", OrderData::class.java)?.product?.values ?: emptyList<Product>()
        for (product in product) {
            val price: Int
            val quantity: Int
            if (type == 1) {
                price = product.regular_price
                quantity = product.quantity
            } else {
                price = product.urgent_price
                quantity = product.quantity
            }
            grandTotal += price * quantity
        }
        return grandTotal
    }

    /**
     * Sums quantities instead of counting products: quantities 3 and 1 give 4, where
     * addProductBasketCount gives 2.
     */
    fun getBasketQuant(context: Context): Int {
        var grandTotal = 0
        val product = Prefs.with(context).getObject("OrderDataWashNewBASKET", OrderData::class.java)?.product?.values ?: emptyList<Product>()
        for (quant in product) {
            grandTotal += quant.quantity
        }
        return grandTotal
    }

    /**
     * Multiplies by the display density; at density 2.0, 16dp gives 32f.
     */
    fun dpToPx(context: Context, dip: Float): Float {
        val r = context.resources
        val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                r.getDisplayMetrics()
        )
        return px
    }

    fun getScreenHeight(activity: Context): Int {
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        wm.defaultDisplay.getSize(point)
        return point.y
    }

    /**
     * One shared dialog. It keeps a reference to the Context of the last showProgress call until
     * dismissProgress lets it go.
     */
    private var dialog: Dialog? = null


    /**
     * A dialog that is already showing makes this a no-op, so overlapping loads show one spinner.
     * A dialog that exists but is hidden gets replaced.
     */
    fun showProgress(activity: Context) {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }
        try {
            dialog = Dialog(activity)
            // The no-title feature has to be requested before setContentView, or the window
            // rejects it.
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            dialog!!.setContentView(R.layout.layout_progress)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setCanceledOnTouchOutside(false)
            // The user can't dismiss it, so only dismissProgress removes it.
            dialog!!.setCancelable(false)
            dialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Dismisses a showing dialog, then drops it so its Activity can be freed.
     */
    fun dismissProgress() {
        try {
            dialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            dialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    /**
     * The toast is created first because clearing Prefs and finishing the task follow. The context
     * must be an Activity, or the cast below throws.
     */
    fun sessionExpired(context: Context) {
        Toast.makeText(context, context.getString(R.string.device_lo_in_from_other_device), Toast.LENGTH_SHORT).show()
        try {
            Prefs.with(context).removeAll(context)
        } catch (e: Exception) {
            // Tries a single retry with the same call. If it throws again, the exception escapes.
            Prefs.with(context).removeAll(context)
        }

        (context as Activity).finishAffinity()
        val intent = Intent(context, SplashActivity::class.java)
        context.startActivity(intent)
    }

    private var JPEG_FILE_PREFIX = "IMG_"
    private var JPEG_FILE_SUFFIX = ".jpg"


    /**
     * Returns null when external storage is not mounted or the directory can't be created.
     * createTempFile adds a unique part between prefix and suffix, giving a name like
     * IMG_<millis>_<random>.jpg, and may throw IOException.
     */
    @Throws(IOException::class)
    fun setUpImageFile(directory: String): File? {

        var imageF : File?= null

        if ( Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()){
        val storageDir = File(directory)
            // mkdirs also returns false when the directory already exists, so the exists check
            // separates that case from a real failure.
            if (!storageDir.mkdirs()) {
                if (!storageDir.exists()) {
                    Log.d("CameraSample", "failed to create directory")
                    return null
                }
            }
            imageF = File.createTempFile(JPEG_FILE_PREFIX + System.currentTimeMillis() + "_",
                    JPEG_FILE_SUFFIX, storageDir)
        }

        return imageF
    }

    /**
     * This exact message, or none at all, is replaced with the generic text. Any other message is
     * shown unchanged.
     */
    fun handelInternet(activity: Context, t: String?) {
        if (t == null || t == "Unable to resolve host \"www.host.example\": No address associated with hostname") {
            Toast.makeText(activity, "Internet connection not available", Toast.LENGTH_SHORT).show()

        } else {
            Toast.makeText(activity, t, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 403 ends the session and 500 shows a fixed text. Any other code reads errorBody once as JSON
     * and shows its message string, and a null body, non-JSON text or a missing key throws from
     * here.
     */
    fun handleError(callback: Context, errorBody: ResponseBody?, code: Int) {
        if (code == 403) {
            CommonFunctions.sessionExpired(callback)
        } else if (code == 500) {
            Toast.makeText(callback, "Internal Server Error", Toast.LENGTH_SHORT).show()
        } else {
            val jObjError = JSONObject(errorBody!!.string())
            Toast.makeText(callback, jObjError.getString("message"), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reads saved home data. A serviceType of 1, the default when unset, picks days[0], and any
     * other value picks days[1].
     */
    fun getDays(context: Context): Int {

        val days = Prefs.with(context).getObject("PREFSHOmeDATA", PojoHome::class.java).days
        return if (Prefs.with(context).getInt("serviceType", 1) == 1) days[0].day else days[1].day
    }

    /**
     * Adds one to the current hour in the default time zone without wrapping, so 14 gives 15 and
     * 23 gives 24.
     */
    val nextHour: Int?
        get() {

            val time = Calendar.getInstance().time
            val hourFormat = SimpleDateFormat("HH", Locale.getDefault())
            val hour = hourFormat.format(time)
            return hour.toInt() + 1
        }


    /**
     * Parses in UTC and returns epoch milliseconds, falling back to now on failure. With pattern
     * "HH:mm", input "01:00" gives 3600000, since fields the pattern lacks default to the epoch.
     */
    fun millseconds(original: String, date: String): Long {

        val format = SimpleDateFormat(original)
        // Fixing UTC keeps the result independent of the device time zone, unlike formatDate.
        format.timeZone = TimeZone.getTimeZone("UTC")
        var date1: Date
        try {
            date1 = format.parse(date)
        } catch (e: ParseException) {
            date1 = Date()
            e.printStackTrace()
        }

        val result = date1.time

        return result
    }

}
