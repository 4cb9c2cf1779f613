/*
 * Drives the sign-in, sign-up, phone and first-address screens under Robolectric, checking both
 * the screens and the records the server object keeps in users, tokens and addresses. Most tests
 * create an account with signIn and, when they log in through the UI, clear Prefs first so no
 * earlier session remains. Replies arrive asynchronously, so assertions follow waitFor or
 * waitForToast. Screen changes are read from the next started intent: opens checks and consumes it
 * without launching, while next yields the started activity so the flow can go on.
 */
package com.valvovo.washapp

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.valvovo.washapp.activities.AfterSignupAddressDefaultActivity
import com.valvovo.washapp.activities.EmailSignUpActivity
import com.valvovo.washapp.activities.LoginActivity
import com.valvovo.washapp.activities.MainActivity
import com.valvovo.washapp.activities.PhoneNumberActivity
import com.valvovo.washapp.activities.SignupActivity
import com.valvovo.washapp.activities.SplashActivity
import com.valvovo.washapp.activities.VerificationCodeActivity
import com.valvovo.washapp.dialog.ShowLocations
import com.valvovo.washapp.model.User
import kotlinx.android.synthetic.main.activity_phone_number.*
import kotlinx.android.synthetic.main.dialog_fragment_show_locations.*
import kotlinx.android.synthetic.main.fragment_after_signup_addressdetails.*
import kotlinx.android.synthetic.main.fragment_login.*
import kotlinx.android.synthetic.main.fragment_signup.*
import kotlinx.android.synthetic.main.fragment_verification_code.*
import kotlinx.android.synthetic.main.framgent_email_signup.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.UUID

class AccountTest : AppTest() {

    /** A2: email and password log a user with a phone in; token and user are kept, MainActivity opens. */
    @Test
    fun logsInWithEmail() {
        val user = signIn()
        // The account stays on the server while any stored session goes, so the token checked
        // below can only come from this login.
        prefs.removeAll(context)
        val login = logIn(user.email, "Secret#123")
        // The reply is asynchronous; a stored token is the sign that it was handled.
        waitFor { prefs.getString("user_token", "") != "" }
        // server.tokens maps each issued token to its user id.
        assertEquals(user.id, server.tokens[prefs.getString("user_token", "")])
        assertEquals(user.id, prefs.getObject("Prefs_user_data", User::class.java).id)
        // opens consumes the intent, so each screen change can be checked once.
        opens(MainActivity::class.java, login)
        assertTrue(login.isFinishing)
    }

    /** A2: a user without a phone number is sent to the phone screen. */
    @Test
    fun loginWithoutPhoneOpensPhoneScreen() {
        val user = signIn(verified = false)
        prefs.removeAll(context)
        val login = logIn(user.email, "Secret#123")
        // peekNextStartedActivity waits without consuming the intent, leaving it for opens.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        opens(PhoneNumberActivity::class.java, login)
    }

    /** A3: the forgot-password dialog sends the email; the server sets a new password, its message shows. */
    @Test
    fun resetsForgottenPassword() {
        val user = signIn()
        prefs.removeAll(context)
        // The server keeps the password under "_password"; the value before the reset lets the
        // last assert see a change.
        val before = server.users[user.id]!!["_password"]
        val login = launch(LoginActivity::class.java)
        click(login.tvForgetPass)
        // Robolectric returns the most recent AlertDialog, which must be the forgot-password one.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.etEmail).setText(user.email)
        click(dialog.findViewById(R.id.btnSubmit))
        // The dialog is already closed when the click returns, before the toast is awaited.
        assertFalse(dialog.isShowing)
        waitForToast("A new password has been sent to your email")
        assertNotEquals(before, server.users[user.id]!!["_password"])
    }

    /** A4: Login's SIGNUP link, then email sign-up; the server holds the account, the phone screen follows. */
    @Test
    fun signsUpWithEmail() {
        prefs.removeAll(context)
        val login = launch(LoginActivity::class.java)
        // The SIGNUP link is a ClickableSpan inside the text, not a view of its own, so it goes
        // through clickSpan.
        clickSpan(login.tvCreateAccount)
        val signup = next(login) as SignupActivity
        click(signup.btnWithEmail)
        val form = next(signup) as EmailSignUpActivity
        val email = "n" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test"
        form.etName.setText("New User")
        form.etEmailAddress.setText(email)
        // "Secret#12" is nine characters with a capital, digits and a special sign, which passes
        // the form's password checks.
        form.etCreatePass.setText("Secret#12")
        form.etConfirmPass.setText("Secret#12")
        click(form.btnLoginWithEmail)
        waitFor { prefs.getString("user_token", "") != "" }
        // opens returns the intent, so its extras can be read too.
        assertEquals("FromEmailSignUp", opens(PhoneNumberActivity::class.java, form).getStringExtra("Change"))
        // single fails on zero or several matches; server fields are Gson elements, hence
        // JsonPrimitive.
        val u = server.users.values.single { it["email"] == JsonPrimitive(email) }
        assertEquals("New User", u["name"].asString)
        assertEquals(u["id"].asInt, server.tokens[prefs.getString("user_token", "")])
        // A direct login with the new password proves the server stored it, not just issued a
        // token.
        assertTrue(call("POST", "api/user/login", null, mapOf("email" to email, "password" to "Secret#12")).has("user_token"))
    }

    /** A5: a new Facebook account signs up; name and email come from its profile, the phone screen follows. */
    @Test
    fun signsUpWithFacebook() {
        prefs.removeAll(context)
        val signup = launch(SignupActivity::class.java)
        click(signup.btnWithFaceBook)
        val fbId = UUID.randomUUID().toString().substring(0, 8)
        // The request the Facebook button started is answered here with RESULT_OK and the profile
        // fields as extras; fbId is random so single below finds only this account.
        shadowOf(signup).receiveResult(shadowOf(signup).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("id", fbId).putExtra("first_name", "Fay").putExtra("last_name", "Book")
                        .putExtra("email", "$fbId@mail.test"))
        waitFor { prefs.getString("user_token", "") != "" }
        val u = server.users.values.single { it["fb_id"] == JsonPrimitive(fbId) }
        // First and last name arrive joined with one space.
        assertEquals("Fay Book", u["name"].asString)
        assertEquals("$fbId@mail.test", u["email"].asString)
        assertEquals(u["id"].asInt, server.tokens[prefs.getString("user_token", "")])
        assertEquals("FromGoogleOrFace", opens(PhoneNumberActivity::class.java, signup).getStringExtra("Change"))
    }

    /** A6: Google sign-in of a verified user's email logs that user in and opens MainActivity. */
    @Test
    fun logsInWithGoogle() {
        val user = signIn()
        prefs.removeAll(context)
        val signup = launch(SignupActivity::class.java)
        click(signup.btnWithGoogle)
        // The Google id is "g" plus the user id, e.g. "g7" for user 7, so the assert below can
        // recognise it.
        shadowOf(signup).receiveResult(shadowOf(signup).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("id", "g${user.id}").putExtra("email", user.email).putExtra("displayName", "G User"))
        waitFor { prefs.getString("user_token", "") != "" }
        assertEquals(user.id, server.tokens[prefs.getString("user_token", "")])
        // The Google id is stored on the existing account found by email, and the token belongs to
        // that account too.
        assertEquals(JsonPrimitive("g${user.id}"), server.users[user.id]!!["google_id"])
        opens(MainActivity::class.java, signup)
        assertTrue(signup.isFinishing)
    }

    /** A7: the phone screen sends the number, the code screen resends and verifies the OTP, then A8's screen opens. */
    @Test
    fun verifiesPhoneByOtp() {
        val user = signIn(verified = false, areaId = null)
        // newPhone is random, so repeated runs rarely reuse a number.
        val number = newPhone()
        val phone = launch(PhoneNumberActivity::class.java, Intent().putExtra("Change", "FromEmailSignUp"))
        phone.etCountryCode.setText("+971")
        phone.etPhoneNumber.setText(number)
        click(phone.btnContinue)
        waitFor { shadowOf(phone).peekNextStartedActivity() != null }
        val verify = next(phone) as VerificationCodeActivity
        // The code screen shows the country code and number joined: "+971" then the nine digits.
        assertEquals("+971$number", verify.tvGetNumber.text.toString())
        // The server holds the number as soon as Continue's request is answered, before any OTP is
        // checked.
        assertEquals(JsonPrimitive(number), server.users[user.id]!!["phone_no"])

        clickSpan(verify.tvResend)
        waitForToast("Otp Sent")
        // After the resend, lastOtp reads the newest code sent to this number, so the typed code
        // is the resent one.
        val otp = server.lastOtp(number)
        // One character per box: OTP "1234" puts 1, 2, 3 and 4 in the four boxes.
        otpBoxes(verify).forEachIndexed { i, box -> box.setText(otp[i].toString()) }
        click(verify.btnVerify)
        waitFor { shadowOf(verify).peekNextStartedActivity() != null }
        // Verification is recorded on the user as is_phone_verified.
        assertEquals(JsonPrimitive(true), server.users[user.id]!!["is_phone_verified"])
        opens(AfterSignupAddressDefaultActivity::class.java, verify)
    }

    /** A8: the first address, with its location picked in the dialog, is saved; MainActivity follows. */
    @Test
    fun savesFirstAddress() {
        val user = signIn(areaId = null)
        val a = launch(AfterSignupAddressDefaultActivity::class.java)
        assertEquals("Address Details", a.tvTitle.text.toString())
        // The location field's listener is set some time after launch, so the click waits until it
        // exists.
        waitFor { a.etSelectLocation.hasOnClickListeners() }
        click(a.etSelectLocation)
        // The area returned is the entry picked in the dialog; its fields are checked against the
        // screen, map and saved address.
        val area = pickArea(a, 1)
        // Area and emirate are joined by a comma with no space, e.g. "A,B".
        assertEquals(area["area"].asString + "," + area["emirate"].asString, a.etSelectLocation.text.toString())
        var map: GoogleMap? = null
        (a.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        idle()
        // The map shows exactly one marker, at the picked area's latitude within 1e-6.
        assertEquals(area["lat"].asDouble, map!!.markers.single().position.latitude, 1e-6)

        a.etAddressName.setText("Home")
        a.etSelectStreet.setText("5 Palm Rd")
        a.etFlat.setText("12")
        a.etBuilding.setText("Tower")
        a.etPostalCode.setText("00000")
        click(a.btnSaveContinue)
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val saved = server.addresses.values.single { it["user_id"].asInt == user.id }
        assertEquals("Home", saved["title"].asString)
        assertEquals("5 Palm Rd", saved["address"].asString)
        assertEquals("12", saved["flat_no"].asString)
        assertEquals("Tower", saved["building_name"].asString)
        // The saved address takes its area id and coordinates from the picked area, not from the
        // typed fields.
        assertEquals(area["id"], saved["area_id"])
        assertEquals(area["lng"].asDouble, saved["lng"].asDouble, 1e-6)
        // The first address is saved as the default, is_default 1.
        assertEquals(1, saved["is_default"].asInt)
        opens(MainActivity::class.java, a)
    }

    /** Login checks in order (error on the field, nothing sent), then the forgot-password dialog's toasts. */
    @Test
    fun loginChecksInOrder() {
        prefs.removeAll(context)
        val login = launch(LoginActivity::class.java)
        click(login.btnLogin)
        // Each click fixes one field and reaches the next check: empty email, empty password, then
        // email format.
        assertEquals("Enter Email", login.etEmail.error?.toString())
        login.etEmail.setText("someone")
        click(login.btnLogin)
        assertEquals("Enter Password", login.etPass.error?.toString())
        login.etPass.setText("Secret#123")
        click(login.btnLogin)
        // "someone" has no @ part, but its format error only shows once the password is filled.
        assertEquals("Invalid Email", login.etEmail.error?.toString())

        click(login.tvForgetPass)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog reports its checks by toast, not on the field, and stays open.
        click(dialog.findViewById<Button>(R.id.btnSubmit))
        assertEquals("Enter email", toast())
        dialog.findViewById<EditText>(R.id.etEmail).setText("someone")
        click(dialog.findViewById<Button>(R.id.btnSubmit))
        assertEquals("Enter valid email", toast())
        assertTrue(dialog.isShowing)
        // None of the failed checks started a screen.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    /** Email sign-up checks in order: each puts its message on the failing field and focuses it; nothing is sent. */
    @Test
    fun signUpChecksInOrder() {
        prefs.removeAll(context)
        val form = launch(EmailSignUpActivity::class.java)
        // The calls below fix one field at a time, so their order is the order of checks.
        fun fails(field: EditText, message: String) {
            click(form.btnLoginWithEmail)
            assertEquals(message, field.error?.toString())
            assertTrue(field.isFocused)
        }
        fails(form.etName, "Required")
        form.etName.setText("New User")
        fails(form.etEmailAddress, "Required")
        form.etEmailAddress.setText("new@")
        fails(form.etEmailAddress, "Invalid Email")
        form.etEmailAddress.setText("new@mail.test")
        // The still-empty password fails with "Spaces not allowed", so that check runs before the
        // strength check.
        fails(form.etCreatePass, "Spaces not allowed")
        form.etCreatePass.setText("secret123")
        // "secret123" has letters and digits but no special sign.
        fails(form.etCreatePass, "Password should be alphanumeric and 8 char and contains special char")
        form.etCreatePass.setText("Secret#12")
        fails(form.etConfirmPass, "Required")
        form.etConfirmPass.setText("Secret#13")
        fails(form.etConfirmPass, "Password does not match")
        // An empty token shows no sign-up was completed.
        assertEquals("", prefs.getString("user_token", ""))
    }

    /** An OTP with an empty box turns all four boxes red and sends nothing. */
    @Test
    fun otpNeedsAllFourBoxes() {
        signIn(verified = false, areaId = null)
        val verify = launch(VerificationCodeActivity::class.java,
                Intent().putExtra("number", newPhone()).putExtra("countryCode", "+971"))
        val boxes = otpBoxes(verify)
        boxes[0].setText("1")
        boxes[1].setText("2")
        // The third box, index 2, stays empty.
        boxes[3].setText("4")
        click(verify.btnVerify)
        for (box in boxes) {
            // Filled boxes turn red too: the tint and hint colour are set on all four.
            assertEquals(Color.RED, box.backgroundTintList!!.defaultColor)
            assertEquals(Color.RED, box.currentHintTextColor)
        }
        // Sleeping and idling give any request, toast or screen time to appear before asserting
        // none did.
        Thread.sleep(300)
        idle()
        assertNull(toast())
        assertNull(shadowOf(verify).nextStartedActivity)
    }

    /** A8's checks as toasts in order; then skip opens MainActivity with no address saved. */
    @Test
    fun firstAddressChecksThenSkip() {
        val user = signIn(areaId = null)
        val a = launch(AfterSignupAddressDefaultActivity::class.java)
        // Spaces alone count as no name, so the field is trimmed before the check.
        a.etAddressName.setText("  ")
        click(a.btnSaveContinue)
        assertEquals("Address Name is required", toast())
        a.etAddressName.setText("Home")
        click(a.btnSaveContinue)
        assertEquals("Street Address is required", toast())
        a.etSelectStreet.setText("5 Palm Rd")
        click(a.btnSaveContinue)
        assertEquals("Flat no. is required", toast())
        a.etFlat.setText("12")
        click(a.btnSaveContinue)
        // Location comes last, after name, street and flat.
        assertEquals("Location is required", toast())

        click(a.tvSkipStep)
        opens(MainActivity::class.java, a)
        // none over this user's addresses shows that skip saved nothing.
        assertTrue(server.addresses.values.none { it["user_id"].asInt == user.id })
    }

    /** A 403 (the account signed in on another device) ends the session: toast, Prefs cleared, Splash again. */
    @Test
    fun forbiddenEndsTheSession() {
        val user = signIn(verified = false, areaId = null)
        // This login goes straight to the server, outside the app, so the app's next request is
        // the one answered with 403.
        call("POST", "api/user/login", null, mapOf("email" to user.email, "password" to "Secret#123"))
        val phone = launch(PhoneNumberActivity::class.java)
        phone.etCountryCode.setText("+971")
        phone.etPhoneNumber.setText(newPhone())
        click(phone.btnContinue)
        waitForToast(context.getString(R.string.device_lo_in_from_other_device))
        assertEquals("", prefs.getString("user_token", ""))
        assertNull(prefs.getObject("Prefs_user_data", User::class.java))
        opens(SplashActivity::class.java, phone)
        assertTrue(phone.isFinishing)
    }

    /** Any other error status shows the server's message: a wrong password keeps the user on login. */
    @Test
    fun serverErrorMessageIsShown() {
        val user = signIn()
        prefs.removeAll(context)
        val login = logIn(user.email, "Wrong#123")
        // The toast text is the server's own message for the failed login.
        waitForToast("Invalid email or password")
        assertEquals("", prefs.getString("user_token", ""))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    /** Email and password typed into LoginActivity, then Login. */
    private fun logIn(email: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.etEmail.setText(email)
        login.etPass.setText(password)
        click(login.btnLogin)
        return login
    }

    /** The screen [from] started, without launching it. */
    private fun opens(screen: Class<out Activity>, from: Activity): Intent {
        // nextStartedActivity removes the intent from Robolectric's queue; when nothing was
        // started the class-name assert fails.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent?.component?.className)
        return intent
    }

    /**
     * Math.random() times 99999999 truncates to at most 99999998, so numbers run from 500000000 to
     * 599999998, always nine digits starting with 5.
     */
    private fun newPhone() = (500000000 + (Math.random() * 99999999).toInt()).toString()

    /**
     * The list order is the OTP's digit order.
     */
    private fun otpBoxes(a: VerificationCodeActivity) = listOf(a.etOtpNumOne, a.etOtpNumTwo, a.etOtpNumThree, a.etOtpNumFour)

    private fun clickSpan(view: TextView) {
        val text = view.text as Spanned
        // single requires exactly one ClickableSpan in the text; idle then runs what the click
        // posted.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(view)
        idle()
    }
}
