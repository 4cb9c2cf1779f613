/*
 * Runs the checkout screen for one laundry order, taking the order id, the amount as a string and
 * the available credits from the fragment arguments. The coupon and credits toggles rewrite the
 * total shown on btnAED, and applyCoupon reads its amount back from that text. Paying clears the
 * stored pickup and drop entries, then either opens ShowWebViewActivity for a non-zero card total
 * or calls payMent at once. A card result comes back as a "Status" broadcast, whose success calls
 * payMent, and the view model's payment result opens ConfirmationFragment with the order id.
 */
package com.valvovo.washapp.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valvovo.washapp.R
import com.valvovo.washapp.activities.ShowWebViewActivity
import com.valvovo.washapp.model.User
import com.valvovo.washapp.utils.CommonMethods
import com.valvovo.washapp.utils.Prefs
import com.valvovo.washapp.viewModels.LaundryViewModel

import kotlinx.android.synthetic.main.fragment_payment.*

import java.text.DecimalFormat

class PaymentFragment : BaseFragment(), View.OnClickListener {
    /**
     * Replaced in intialize by the fragment-scoped instance from ViewModelProviders, so observers
     * and calls share one view model.
     */
    private var laundryViewModel: LaundryViewModel = LaundryViewModel()
    var usedPromo: Boolean= false
    var usedCredits: Boolean= false
    /**
     * Holds the coupon's final_amount from the server, used as the base when credits are added on
     * top of a coupon.
     */
    var byCoupnAmount: Float= 0.0f
    var byCreditsAmount: Float= 0.0f
    /**
     * Truncated whole-number amount, so an argument of "120.75" gives 120; a non-numeric string
     * throws NumberFormatException.
     */
    var actualAmount: Int= 0
    private var amount:Int = 0
    /**
     * Set in intialize from the stored user object, before any pay click can read it.
     */
    lateinit var user: User

    override fun setLayoutToInsert() = R.layout.fragment_payment

    /**
     * The click targets are synthetic views, so this must run after the layout exists, and
     * intialize must come after it because it fills those views.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivBackArrowPayment.setOnClickListener(this)
        btnPay.setOnClickListener(this)
        cardViewPayByCredits.setOnClickListener(this)
        rlCashPay.setOnClickListener(this)
        rlCreditAndDebit.setOnClickListener(this)
        intialize()
    }

    private fun intialize() {
        user = Prefs.with(activity!!).getObject("Prefs_user_data", User::class.java)
        Log.i("UserData", user.toString())

        laundryViewModel = ViewModelProviders.of(this).get(LaundryViewModel::class.java)
        tvCreditsavailableNo.text = arguments!!.getInt("credits").toString()
        amount = arguments!!.getString("amount")!!.toFloat().toInt()
        actualAmount = arguments!!.getString("amount")!!.toFloat().toInt()
        btnAED.text = "AED "+arguments!!.getString("amount")
        // Bound to the view lifecycle, so it is registered again for each new view; it disables
        // the code field and turns the label to "Remove", which setListner uses as the toggle
        // state.
        laundryViewModel.appLyCoupMutableLiveData.observe(viewLifecycleOwner, Observer {
            usedPromo = true
            btnAED.text = "AED "+it.final_amount
            byCoupnAmount= it.final_amount.toFloat()
            etPromoCode.isEnabled = false
            tvApply.text = "Remove"
            Toast.makeText(activity,"Coupon Applied",Toast.LENGTH_SHORT).show()
        })
        // This observer and the receiver below are set up with the first view only, so a view made
        // again on return is not handed the last payment, and a card success pays once.
        if (!laundryViewModel.paymentMutableLiveData.hasObservers()) {
            laundryViewModel.paymentMutableLiveData.observe(this, Observer {
                var confirmationFragment: ConfirmationFragment = ConfirmationFragment()
                var bundle = Bundle()
                bundle.putInt("id",arguments!!.getInt("id"))
                confirmationFragment.arguments = bundle
                CommonMethods.replaceFragmentWithBackStack(fragmentManager!!,confirmationFragment)
            })
            ContextCompat.registerReceiver(activity!!, payment, IntentFilter("Status"), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        setListner()
    }

    private fun setListner() {
        tvApply.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The label text is the mode: "Remove" clears the coupon, anything else tries to
                // apply one.
                if(tvApply.text.toString().toLowerCase().equals("remove")){
                    etPromoCode.isEnabled = true
                    usedPromo = false
                    etPromoCode.setText("")
                    tvApply.text = "Add"
                    if(usedCredits){
                        // Without the coupon, the credits come off the original amount again.
                        byCreditsAmount = maxOf(actualAmount - arguments!!.getInt("credits"), 0).toFloat()
                        // The "#.##" pattern drops trailing zeros, so 70.0 shows as "AED 70" and
                        // 12.5 as "AED 12.5".
                        btnAED.text = DecimalFormat("#.##")
                                .format(byCreditsAmount).let { "AED "+it }
                    }else{
                        btnAED.text = "AED "+arguments!!.getString("amount")
                    }
                }
                else{
                    if(etPromoCode.text.length==0){
                        Toast.makeText(activity,"Please enter coupon code",Toast.LENGTH_SHORT).show()
                    }else{
                        applyCoupon()
                    }
                }
            }
        })
    }

    /**
     * The amount comes from the current button text, so with credits already applied the coupon is
     * checked against the reduced total, for example "AED 70" sends 70.0.
     */
    private fun applyCoupon(){
        var map:HashMap<String,Any> = HashMap()
        map.put("order_id",arguments!!.getInt("id"))
        map.put("coupon_code",etPromoCode.text.toString())
        map.put("amount",btnAED.text.toString().replace("AED", "", false).replace(" ", "", false).toFloat())
        laundryViewModel.applyCoupon(activity!!,map)
    }
    /**
     * Cash is the default; cash and card exclude each other, while isCredit is toggled on its own.
     */
    private var isCash : Boolean = true
    private var isCard : Boolean= false
    private var isCredit : Boolean = false
    override fun onClick(v: View) {
        when(v.id){
            R.id.ivBackArrowPayment->{
                activity!!.onBackPressed()
            }
            R.id.cardViewPayByCredits->{
                // The credits checkbox image itself is the on/off state, compared by drawable
                // constant state against check_selected.
                if(ivUnselectedPayByCredit.drawable.constantState == ContextCompat.getDrawable(activity!!, R.drawable.check_selected)!!.getConstantState()){
                    usedCredits = false
                    if(usedPromo){
                        btnAED.text = DecimalFormat("#.##").format(byCoupnAmount).let { "AED "+it }
                    }else{
                        btnAED.text = "AED "+arguments!!.getString("amount")
                    }
                    isCredit = false
                    ivUnselectedPayByCredit.setImageResource(R.drawable.check_unselected)
                }else{
                    usedCredits = true
                    // Credits larger than the whole amount show zero, for example amount 50 with
                    // 80 credits shows "AED 0".
                    if(actualAmount - arguments!!.getInt("credits") <0){
                        btnAED.text = "AED "+0
                    }
                    else if(usedPromo){
                        // With a coupon, credits come off the coupon total: 60 with 25 credits
                        // gives 35, and 60 with 90 credits gives 0.
                        if(byCoupnAmount - arguments!!.getInt("credits")<0){
                            byCreditsAmount = 0.0f
                        }else{
                            byCreditsAmount = byCoupnAmount - arguments!!.getInt("credits")
                        }
                        btnAED.text = DecimalFormat("#.##").format(byCreditsAmount).let { "AED "+it }
                    }else{
                        // No floor is needed here, since the first branch already caught credits
                        // above the amount.
                        byCreditsAmount = (actualAmount - arguments!!.getInt("credits")).toFloat()
                        btnAED.text = DecimalFormat("#.##").format(byCreditsAmount).let { "AED "+it }
                    }
                    isCredit = true
                    ivUnselectedPayByCredit.setImageResource(R.drawable.check_selected)
                }
            }
            R.id.rlCreditAndDebit->{
                isCard = true
                isCash = false
                ivUnselectedCreditAndDebit.setImageResource(R.drawable.check_selected)
                ivUnselectedCashOnDelivery.setImageResource(R.drawable.check_unselected)
            }
            R.id.rlCashPay->{
                isCard = false
                isCash = true
                ivUnselectedCashOnDelivery.setImageResource(R.drawable.check_selected)
                ivUnselectedCreditAndDebit.setImageResource(R.drawable.check_unselected)
                rlCardInfo.visibility = View.GONE
            }
            R.id.btnPay->{
                // The stored pickup and drop choices are cleared on every pay click, whichever
                // method is chosen.
                Prefs.with(activity!!).remove("Pick_Time")
                Prefs.with(activity!!).remove("Pick_Address")
                Prefs.with(activity!!).remove("Drop_Time")
                Prefs.with(activity!!).remove("Drop_Address")
                Prefs.with(activity!!).remove("PICKADDID")
                Prefs.with(activity!!).remove("PICKADD")
                Prefs.with(activity!!).remove("DROPADD")
                Prefs.with(activity!!).remove("DROPADDID")

                if(isCard){
                    // All non-digits are stripped, so "AED 0" becomes "0" and skips the gateway,
                    // while "AED 12.5" becomes "125" and goes on.
                    if(btnAED.text.toString().replace("[^0-9]".toRegex(), "")!="0") {
                        // Billing details use the first saved address, so user.addresses must not
                        // be empty or get(0) throws.
                        val intent = Intent(activity!!, ShowWebViewActivity::class.java)

                            .putExtra("access_code", "YOUR_ACCESS_CODE")
                            .putExtra("merchant_id", "YOUR_MERCHANT_ID")
                            .putExtra("order_id",arguments!!.getInt("id").toString())
                            .putExtra("redirect_url", "https://payments.example:8001/api/get-response")
                            .putExtra("cancel_url", "https://payments.example:8001/api/get-response")
                            .putExtra("amount", btnAED.text.toString().replace("AED", "", false).replace(" ", "", false))
                            .putExtra("currency", "AED")
                            .putExtra("billing_name", user!!.name)
                            .putExtra("billing_email", user!!.email)
                            .putExtra("billing_tel", user!!.phone_no)
                            .putExtra("billing_address", user.addresses.get(0).address + "," + user.addresses.get(0).city)
                            .putExtra("billing_zip", user!!.addresses.get(0).postal_code)
                            .putExtra("billing_city", user.addresses.get(0).city)
                        // The gateway result does not come back as an activity result; it arrives
                        // through the "Status" broadcast handled by payment.
                        activity!!.startActivity(intent)
                    }else{
                        // A zero card total is paid directly, with isCard still set, so the method
                        // code stays card-based.
                        payMent()
                    }
                }else{
                    payMent()
                }

            }
        }
    }
    /**
     * Shared by the receiver and payMent and kept between calls, so a tracking_id stays once put,
     * and coupon_code must be removed explicitly.
     */
    val map:HashMap<String,Any> = HashMap()

    val payment: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the exact success string triggers payment; any other status is only logged.
            val new = intent!!.getStringExtra("status")
            val tracking_id = intent.getStringExtra("tracking_id")
            if (new == "Transaction Successful!") {
                Log.i("Payment", "Transaction Successful!")
                // A success broadcast without tracking_id throws here.
                map.put("tracking_id",tracking_id!!)
                payMent()
            }
            Log.i("Payment", "show me shoe me " + tracking_id)
        }
    }

    /**
     * Sends the original argument amount rather than the displayed total, leaving coupon and
     * credits as separate fields.
     */
    private fun payMent() {
        map.put("order_id", arguments!!.getInt("id"))
        map.put("amount", arguments!!.getString("amount")!!.toFloat())
        // 5: credits + card, 4: credits + cash, 2: card, 1: cash
        map.put("payment_method", if (isCredit && isCard) 5 else if(isCredit && isCash) 4 else if (isCard) 2 else 1)
        // An empty code field removes any coupon_code left in the shared map from an earlier call.
        if (etPromoCode.text.length > 0) {
            map.put("coupon_code", etPromoCode.text.toString())
        } else {
            map.remove("coupon_code")
        }
        if (isCredit) {
            // The full credit balance from the arguments is sent, even when it exceeds the amount.
            map.put("credits", arguments!!.getInt("credits"))
        } else {
            map.put("credits", 0)
        }
        laundryViewModel.payment(activity!!, map)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in intialize, which is made on the activity and so must be
        // undone here.
        activity!!.unregisterReceiver(payment)
    }
}
