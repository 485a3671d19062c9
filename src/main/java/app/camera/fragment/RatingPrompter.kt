/*
 * Builds a plain-text feedback email and tries to open it in the Gmail app; if that start throws,
 * it retries without a target app, and a second failure is only printed. RatingPrompter.show just
 * forwards to it.
 */
package app.camera.fragment

import android.content.Intent
import androidx.fragment.app.Fragment
import com.torteren.camera.maker.R

object RatingPrompter { fun show(fragment: Fragment) = fragment.sendFeedbackEmail() }

fun Fragment.sendFeedbackEmail() {
	val sendEmail = Intent().apply {
		action = Intent.ACTION_SEND
		type = "text/plain" // mime type
		putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
		putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_of_user_report))
		putExtra(Intent.EXTRA_TEXT, getString(R.string.noted_email))
		addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
	}

	try {
		// prefer to use default gmail
		sendEmail.setPackage("com.google.android.gm")
		startActivity(sendEmail)
	} catch (e: Exception) {
		e.printStackTrace()

		// Clearing the package lets the system pick any app that accepts the send intent.
		sendEmail.setPackage(null)
		try {
			startActivity(sendEmail)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
