/*
 * Drives the sign-in, profile, branch, account editing and password screens of FashionAppActivity
 * and checks the changes in server.shop's record for one phone number. The user getter reads that
 * record afresh, so waits on it see each update. Small helpers click, type and wait for a
 * navigation destination, and most tests start the activity and then navigate or tap step by step.
 * The last test calls ChangePasswordViewModel directly and compares its field errors, given as
 * pairs of view id and string resource.
 */
package com.elnevik.storefrontapp.ui.userprofile

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.fashion.FashionAppActivity
import com.google.android.material.textfield.TextInputLayout
import com.makane.superchickenjo.R
import d9.ChangePasswordViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.StandInTest
import java.time.Duration

class ProfileTest : StandInTest() {
    private val phone = "+962790000001"
    private lateinit var activity: FashionAppActivity
    /**
     * Read on each access, so waits such as user.firstName == "Leen" see the server's latest
     * state.
     */
    private val user get() = server.shop.users.getValue(phone)

    private fun start() {
        activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
    }

    private fun shown() = shownText(activity.window.decorView)
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    /**
     * Password fields are TextInputLayouts, so text goes into their inner EditText; the !! fails
     * if none is attached.
     */
    private fun typeIn(id: Int, text: String) = activity.findViewById<TextInputLayout>(id).editText!!.setText(text)
    /**
     * Navigation and loading are asynchronous, so destinations are waited for rather than
     * asserted.
     */
    private fun on(destination: Int) = waitUntil { activity.navController.currentDestination?.id == destination }

    @Test
    fun profileTabAndItsTapsLeadWhereTheySay() {
        signIn()
        start()
        click(R.id.userProfileFragment)
        waitUntil { "Lina Haddad" in shown() && "Amman" in shown() }
        click(R.id.myPersonalInformation)
        on(R.id.accountInfoFragment)
        waitUntil { "lina@example.com" in shown() }
        activity.navController.navigateUp()
        on(R.id.userProfileFragment)
        // The branch button is enabled only once its data is ready; tapping it before then would
        // open no dialog.
        waitUntil { activity.findViewById<View>(R.id.selectBranch)?.isEnabled == true }
        click(R.id.selectBranch)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        // List position 1 picks the branch "2", which shows as Dubai.
        waitUntil { "Dubai" in shown() }
        assertEquals("2", get<StoreDataSource>().getCurrentBranchId())
        click(R.id.myOrders)
        on(R.id.fashionOrdersHistoryFragment)
        activity.navController.navigateUp()
        on(R.id.userProfileFragment)
        click(R.id.signout)
        // The first tap signs out, and the same button then reads Sign in; a second tap opens the
        // phone login.
        waitUntil { "Sign in" in shown() }
        click(R.id.signout)
        on(R.id.loginByPhoneNumberFragment)
    }

    @Test
    fun signInByPhoneAndCode() {
        start()
        activity.navController.navigate(R.id.loginByPhoneNumberFragment)
        waitUntil { activity.findViewById<View>(R.id.phoneNumber) != null }
        type(R.id.phoneNumber, "790000001")
        click(R.id.sendCode)
        on(R.id.verifyVerificationCodeFragment)
        // The local number is shown with its country code, as +962790000001.
        waitUntil { phone in shown() }
        // A wrong code of four zeros clears all four boxes.
        listOf(R.id.num1, R.id.num2, R.id.num3, R.id.num4).forEach { type(it, "0") }
        waitUntil { activity.findViewById<EditText>(R.id.num4).text.isEmpty() }
        assertTrue(listOf(R.id.num1, R.id.num2, R.id.num3).all { activity.findViewById<EditText>(it).text.isEmpty() })
        // The whole code is typed into the first box, and the sign-in then lands on home with a
        // profile that is no longer a guest.
        type(R.id.num1, server.shop.codeFor(phone)!!)
        on(R.id.fashionHomeFragment)
        val profile = runBlocking { get<AuthDataSource>().getUserProfile(false, "1") as RepoSuccessResponse }
        assertFalse(profile.body.data.isGuest)
    }

    @Test
    fun resendTimerCountsDownToZero() {
        start()
        activity.navController.navigate(R.id.loginByPhoneNumberFragment)
        waitUntil { activity.findViewById<View>(R.id.phoneNumber) != null }
        // A different number is used here, and the timer starts at 00:30 with resend disabled.
        type(R.id.phoneNumber, "790000009")
        click(R.id.sendCode)
        on(R.id.verifyVerificationCodeFragment)
        waitUntil { "Didn't receive a code? 00:30" in shown() }
        assertFalse(activity.findViewById<View>(R.id.resendCode).isEnabled)
        // Advancing the main looper's clock by 30 s runs the countdown out, enabling resend and
        // dropping the time from the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitUntil { activity.findViewById<View>(R.id.resendCode).isEnabled }
        assertEquals("Didn't receive a code?", activity.findViewById<TextView>(R.id.timer).text.toString())
    }

    @Test
    fun editingTheAccountAndChangingThePasswordReachTheStandIn() {
        signIn()
        start()
        activity.navController.navigate(R.id.accountEditFragment)
        waitUntil { activity.findViewById<EditText>(R.id.firstName)?.text?.toString() == "Lina" }
        type(R.id.firstName, "Leen")
        click(R.id.btnSave)
        // The saved name must reach the server's user record, after which the screen returns home.
        waitUntil { user.firstName == "Leen" }
        on(R.id.fashionHomeFragment)
        activity.navController.navigate(R.id.accountChangePasswordFragment)
        waitUntil { activity.findViewById<View>(R.id.currentPassword) != null }
        typeIn(R.id.currentPassword, "secret1")
        typeIn(R.id.newPassword, "newpass1")
        typeIn(R.id.confirmPassword, "newpass1")
        click(R.id.btnSave)
        waitUntil { user.password == "newpass1" }
        on(R.id.fashionHomeFragment)
        activity.navController.navigate(R.id.changePasswordFragment, bundleOf())
        waitUntil { activity.findViewById<View>(R.id.save) != null }
        // Saving the empty form of this other password screen puts an error on the
        // current-password field.
        click(R.id.save)
        waitUntil { activity.findViewById<TextInputLayout>(R.id.currentPassword).error != null }
    }

    @Test
    fun accountEditSendsALocalNumberWithItsCountryCode() {
        signIn()
        start()
        activity.navController.navigate(R.id.accountEditFragment)
        waitUntil { activity.findViewById<TextView>(R.id.txtPhoneCountry)?.text?.toString() == "+962" }
        type(R.id.mobile, "798887766")
        click(R.id.btnSave)
        // The country code shown on the screen is prepended to the local number sent, giving
        // +962798887766.
        waitUntil { user.phone == "+962798887766" }
    }

    @Test
    fun changePasswordRules() {
        signIn()
        val viewModel = get<ChangePasswordViewModel>()
        // The suspend call is run with runBlocking, and a list copy of the field errors is
        // returned.
        val errorsFor = { current: String?, new: String?, confirm: String? ->
            runBlocking { viewModel.changePassword(current, new, confirm, ArrayList()) }
            viewModel.fieldErrors.value!!.toList()
        }
        // An empty current password and a null new one are each required; the confirm field is not
        // flagged when the new one is null.
        assertEquals(listOf(R.id.currentPassword to R.string.required_field_msg, R.id.newPassword to R.string.required_field_msg), errorsFor("", null, null))
        assertEquals(listOf(R.id.newPassword to R.string.password_too_short), errorsFor("secret1", "abc", "abc"))
        assertEquals(listOf(R.id.confirmPassword to R.string.passwords_do_not_match), errorsFor("secret1", "abcdef", "abcdeg"))
        // The wrong current password is reported only once the local checks pass, and valid input
        // leaves no errors.
        assertEquals(listOf(R.id.currentPassword to R.string.wrong_password), errorsFor("nope", "abcdef", "abcdef"))
        assertEquals(emptyList<Pair<Int, Int>>(), errorsFor("secret1", "abcdef", "abcdef"))
    }
}
