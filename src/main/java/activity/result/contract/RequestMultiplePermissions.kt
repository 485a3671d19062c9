/*
 * Builds a permission-request intent from an array of names, answers at once when the array is
 * empty or all permissions are already granted, and otherwise parses the returned arrays into a
 * name-to-granted map. A null synchronous result means the intent must be launched.
 */
package activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    companion object {
        fun createIntent(input: Array<String>): Intent {
            return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
        }
    }

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return createIntent(
            input
        )
    }

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): Result<Map<String, Boolean>>? {
        if (input.isEmpty()) return Result<Map<String, Boolean>>(emptyMap())
        // all stops at the first permission that is not yet granted.
        val allGranted: Boolean = input.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            return Result<Map<String, Boolean>>(input.associateWith { true })
        }
        // Any ungranted permission means the request has to be launched.
        return null
    }

    @Suppress("UNCHECKED_CAST", "AutoBoxing")
    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")

        if (grantResults == null || permissions == null) return emptyMap()

        // Pairs names with results by index. zip stops at the shorter array, and toMap keeps the
        // last entry for a repeated name. For example, [CAMERA, RECORD_AUDIO] with [0, -1] gives
        // {CAMERA=true, RECORD_AUDIO=false}.
        return permissions.zip(grantResults.map { it == PackageManager.PERMISSION_GRANTED })
            .toMap()
    }
}
