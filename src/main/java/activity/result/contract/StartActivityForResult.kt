package activity.result.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * An [ActivityResultContract] that launches an activity from the given [Intent] and
 * returns its [ActivityResult].
 */
class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {

    companion object {}

    /**
     * The input intent is launched unchanged; the output keeps the raw result code and returned
     * intent.
     */
    override fun createIntent(context: Context, input: Intent) = input
    override fun parseResult(resultCode: Int, intent: Intent?) = ActivityResult(resultCode, intent)
}
