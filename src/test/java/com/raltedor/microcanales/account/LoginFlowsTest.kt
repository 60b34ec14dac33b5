/*
 * Tests the sign-in screens against the seeded backend: registering, logging in by password or by
 * emailed code, password recovery, Google and Twitter results and the mailing choice. The
 * top-level extensions are shared with the other account tests. type, click and errorOf drive and
 * read form fields. installationUsers and assertLoggedInAtSplash check that a sign-in both set the
 * Parse session and recorded the user on this device's installation. The code test reseeds the
 * backend in finally.
 */
package com.raltedor.microcanales.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.raltedor.microcanales.R
import com.raltedor.microcanales.StandInTest
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.common.extensions.checkMaxLength
import com.raltedor.microcanales.ui.activities.login.LoginAct
import com.raltedor.microcanales.ui.activities.login.code.EnterCodeAct
import com.raltedor.microcanales.ui.activities.login.code.EnterCodeActMdl
import com.raltedor.microcanales.ui.activities.login.mailing.MailingAct
import com.raltedor.microcanales.ui.activities.login.password.EnterPasswordAct
import com.raltedor.microcanales.ui.activities.login.password.EnterPasswordActMdl
import com.raltedor.microcanales.ui.activities.webview.WebviewAct
import com.raltedor.microcanales.ui.views.common.MyTextInputEditText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The ids of the users the stored installation of this device names in "user" (a pointer or an array). */
internal fun StandInTest.installationUsers(): List<String> {
	// No objectId means the installation was never saved, so there is nothing to read and the list
	// is empty.
	val id = ParseInstallation.getCurrentInstallation().objectId ?: return emptyList()
	val user = parseAsMaster("GET", "/installations/$id").opt("user")
	// An array yields every pointer's id and a single pointer yields one id; a missing or other
	// value yields an empty list.
	return (user as? org.json.JSONArray)?.let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("objectId") } }
		?: listOfNotNull((user as? JSONObject)?.getString("objectId"))
}

/** [from] logged [userId] in, stored it on this device's installation and restarted at the splash. */
internal fun StandInTest.assertLoggedInAtSplash(from: Activity, userId: String) {
	assertRestartsAtSplash(from)
	assertEquals(userId, ParseUser.getCurrentUser()!!.objectId)
	// The installation is polled until it names exactly this one user, so an extra or leftover
	// user fails the comparison.
	waitFor("the installation names the user") { installationUsers() == listOf(userId) }
}

internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
internal fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
/**
 * Walks up the parents to the first TextInputLayout and reads its error. first throws if no such
 * layout is an ancestor, and an unset error gives null.
 */
internal fun Activity.errorOf(id: Int) = generateSequence(findViewById<View>(id)!!.parent) { it.parent }
	.filterIsInstance<TextInputLayout>().first().error?.toString()

@RunWith(RobolectricTestRunner::class)
class LoginFlowsTest : StandInTest() {

	private fun Activity.string(id: Int, vararg args: Any) = getString(id, *args)

	@Test
	fun registerCreatesTheUserTakesItsSessionAndCloses() {
		val login = start<LoginAct> { LoginAct.navigate(it) }
		login.type(R.id.tietEmail, "ana@mail.example")
		login.type(R.id.tietPassword, "secreto-9")
		val register = login.findViewById<Button>(R.id.btnRegister)!!
		login.click(R.id.cbPrivacyPolicy)
		// The register button stays disabled with only the privacy box ticked and is enabled once
		// the terms box is ticked too.
		assertFalse(register.isEnabled)
		login.click(R.id.cbTermsAndConditions)
		assertTrue(register.isEnabled)
		// The publicity box is ticked so that the created user's allowPublicity can be checked
		// below.
		login.click(R.id.cbAllowPublicity)

		register.performClick()
		// The first email is already registered, so the attempt ends in the generic error toast
		// and leaves no session.
		waitFor("an email already registered is refused") { ShadowToast.getTextOfLatestToast() == login.string(R.string.Unknown_error_happened) }
		assertNull(ParseUser.getCurrentUser())

		// A millisecond timestamp makes the address unused on each run; the created user is
		// deleted at the end.
		val email = "alta${System.currentTimeMillis()}@mail.example"
		login.type(R.id.tietEmail, email)
		register.performClick()

		waitFor("the register screen closes") { login.isFinishing }
		val user = ParseUser.getCurrentUser()!!
		assertEquals(email, user.username)
		assertTrue(user.getBoolean("allowPublicity"))
		waitFor("the installation names the user") { installationUsers() == listOf(user.objectId) }
		user.delete()
	}

	@Test
	fun registerShowsEachValidationMessageAndSendsNothing() {
		val login = start<LoginAct> { LoginAct.navigate(it) }
		login.click(R.id.cbPrivacyPolicy)
		login.click(R.id.cbTermsAndConditions)

		// The checks come in a fixed order, one message per click: email required, email format,
		// password required, password length, privacy box, then terms box.
		login.click(R.id.btnRegister)
		assertEquals(login.string(R.string.Required_field), login.errorOf(R.id.tietEmail))
		login.type(R.id.tietEmail, "nadie@mail")
		login.click(R.id.btnRegister)
		assertEquals(login.string(R.string.Email_not_valid), login.errorOf(R.id.tietEmail))
		login.type(R.id.tietEmail, "nadie@mail.example")
		login.click(R.id.btnRegister)
		assertEquals(login.string(R.string.Required_field), login.errorOf(R.id.tietPassword))
		login.type(R.id.tietPassword, "abc")
		login.click(R.id.btnRegister)
		// A three-character password gives the too-short message, with 3 as its length and 6 as
		// the minimum.
		assertEquals(login.string(R.string.Field_length_too_short, "3", "6"), login.errorOf(R.id.tietPassword))
		login.type(R.id.tietPassword, "secreto-9")
		login.click(R.id.cbPrivacyPolicy)
		login.click(R.id.btnRegister)
		assertEquals("Acepta la politica de privacidad", ShadowToast.getTextOfLatestToast())
		login.click(R.id.cbPrivacyPolicy)
		login.click(R.id.cbTermsAndConditions)
		login.click(R.id.btnRegister)
		assertEquals("Acepta los terminos y condiciones", ShadowToast.getTextOfLatestToast())

		assertTrue("no loading dialog, so no request", ShadowDialog.getShownDialogs().isEmpty())
		assertFalse(login.isFinishing)
	}

	@Test
	fun loginFromTheRegisterScreenTakesTheSessionAndRestartsAtSplash() {
		val login = start<LoginAct> { LoginAct.navigate(it) }
		login.type(R.id.tietEmail, "beto@mail.example")
		login.click(R.id.txtGoToLogin)
		val toPassword = shadowOf(login).nextStartedActivity
		// Going to login finishes the register screen and carries the typed email in the password
		// screen's model.
		assertTrue(login.isFinishing)
		assertEquals("beto@mail.example", Gson().fromJson(toPassword.getStringExtra("model"), EnterPasswordActMdl::class.java).email)
		val password = open<EnterPasswordAct>(toPassword)
		password.type(R.id.tietEmail, "beto@mail.example")
		password.type(R.id.tietPassword, "contraseña-mala")

		password.click(R.id.btContinue)
		// A wrong password gives the generic error toast and leaves no current user.
		waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() == password.string(R.string.Unknown_error_happened) }
		assertNull(ParseUser.getCurrentUser())

		password.type(R.id.tietPassword, "beto-secret-2")
		password.click(R.id.btContinue)
		assertLoggedInAtSplash(password, "userBeto001")
	}

	@Test
	fun forgotPasswordChecksTheEmailThenOpensTheRecoveryPage() {
		val password = start<EnterPasswordAct> { EnterPasswordAct.navigate(it, EnterPasswordActMdl(EnterPasswordActMdl.Mode.LOGIN, "")) }
		password.click(R.id.tvForgotPassword)
		// The recovery screen is opened as a plain Activity, since only its views are used.
		val email = open<Activity>(shadowOf(password).nextStartedActivity)

		email.click(R.id.btContinue)
		assertEquals(email.string(R.string.Required_field), email.errorOf(R.id.tietEmail))
		email.type(R.id.tietEmail, "beto@mail")
		email.click(R.id.btContinue)
		assertEquals(email.string(R.string.Email_not_valid), email.errorOf(R.id.tietEmail))
		// Neither invalid email starts any activity; only a valid address opens the recovery page.
		assertNull(shadowOf(email).nextStartedActivity)

		email.type(R.id.tietEmail, "beto@mail.example")
		email.click(R.id.btContinue)
		val page = open<WebviewAct>(shadowOf(email).nextStartedActivity)
		assertEquals("https://channels-portal.example/recuperar-cuenta", shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)!!).lastLoadedUrl)
	}

	@Test
	fun magicCodeLogsTheUserInAndRestartsAtSplash() {
		val code = start<EnterCodeAct> { EnterCodeAct.navigate(it, EnterCodeActMdl("carla@mail.example")) }
		try {
			code.click(R.id.btContinue)
			assertEquals(code.string(R.string.Required_field), code.errorOf(R.id.tietCode))
			code.type(R.id.tietCode, "000000")
			code.click(R.id.btContinue)
			// A wrong code gives the generic error toast, and the screen stays open for a second
			// try.
			waitFor("a wrong code's error") { ShadowToast.getTextOfLatestToast() == code.string(R.string.Unknown_error_happened) }

			code.type(R.id.tietCode, "482913")
			code.click(R.id.btContinue)

			assertLoggedInAtSplash(code, "userCarla01")
		} finally {
			standIn("POST", "/_standin/reseed") // the code is single-use and carla's password changed
		}
	}

	/** A form field outside a TextInputLayout takes a length limit before it has a parent, then typing. */
	@Test
	fun aFieldOutsideATextInputLayoutTakesALimitAndTyping() {
		val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
		val field = MyTextInputEditText(screen)
		// Checked while the field has no parent: empty text is within a limit of 3, so this gives
		// true.
		assertTrue(field.checkMaxLength(3))
		screen.setContentView(LinearLayout(screen).apply { addView(field) })
		field.setText("abcd")
		// Once the field sits in a plain layout, four characters exceed the limit of 3 and the
		// check gives false.
		assertFalse(field.checkMaxLength(3))
	}

	@Test
	fun googleResultOfANewUserOpensMailingAndClosesLoginWithOk() {
		val login = start<LoginAct> { LoginAct.navigate(it, RequestCode.LOGIN) }
		// A nanosecond timestamp makes the token unseen, so the backend treats the account as a
		// new user.
		val token = "google-${System.nanoTime()}"
		// The account is built from JSON, with an expiry one hour past the current time in
		// seconds.
		val account = GoogleSignInAccount.zab(JSONObject(mapOf("id" to "g1", "tokenId" to token, "email" to "g1@mail.example",
			"expirationTime" to "${System.currentTimeMillis() / 1000 + 3600}", "obfuscatedIdentifier" to "g1", "grantedScopes" to emptyList<String>())).toString())

		// The sign-in result is fed straight to onActivityResult under the SIGN_IN request code.
		shadowOf(login).callOnActivityResult(RequestCode.SIGN_IN.value, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))

		assertEquals(MailingAct::class.java.name, nextStarted(login).component!!.className)
		assertTrue(login.isFinishing)
		// A new user is sent on to the mailing screen, while login closes with RESULT_OK for its
		// caller, which asked with RequestCode.LOGIN.
		assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
	}

	@Test
	fun emptyGoogleResultShowsTheErrorDialog() {
		val login = start<LoginAct> { LoginAct.navigate(it) }

		// A cancelled result with an empty intent shows the error dialog and keeps login open.
		shadowOf(login).callOnActivityResult(RequestCode.SIGN_IN.value, Activity.RESULT_CANCELED, Intent())

		assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).isShowing)
		assertFalse(login.isFinishing)
	}

	@Test
	fun twitterResultSignsInAndAKnownUserClosesLoginWithoutMailing() {
		val token = "twitter-${System.nanoTime()}"
		val result = Intent().putExtra("tk", token).putExtra("ts", "secret")
		val first = start<LoginAct> { LoginAct.navigate(it) }
		// The same result is delivered twice. On the first sign-in the user is new and mailing
		// opens; on the second the user is already known.
		shadowOf(first).callOnActivityResult(140, Activity.RESULT_OK, result)
		assertEquals(MailingAct::class.java.name, nextStarted(first).component!!.className)

		val again = start<LoginAct> { LoginAct.navigate(it) }
		shadowOf(again).callOnActivityResult(140, Activity.RESULT_OK, result)

		waitFor("login closes") { again.isFinishing }
		assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
		// A known user closes login with RESULT_OK and starts no mailing screen.
		assertNull(shadowOf(again).nextStartedActivity)
	}

	@Test
	fun mailingWritesTheChoiceToUsersPrivacyAndCloses() {
		ParseUser.logIn("beto@mail.example", "beto-secret-2")
		val privacy = FirebaseFirestore.getInstance().document("users_privacy/userBeto001")
		// Not for now is pressed first and keep updated second, so the stored value must change
		// from false to true.
		for ((button, choice) in listOf(R.id.btNotForNow to false, R.id.btKeepUpdated to true)) {
			val mailing = start<MailingAct> { MailingAct.navigate(it) }
			mailing.click(button)
			waitFor("mailing closes") { mailing.isFinishing }
			val stored = privacy.get()
			// The Firestore read is a task, so it is polled until complete before its data is
			// read.
			waitFor("the stored choice") { stored.isComplete }
			assertEquals(choice, stored.result.data!!["allow_publicity"])
		}
		// The privacy document is removed so that the next run starts without it.
		privacy.delete()
	}
}
