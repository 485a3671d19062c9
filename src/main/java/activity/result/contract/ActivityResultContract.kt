package activity.result.contract

import android.content.Context
import android.content.Intent

/**
 * A contract by which an activity is started with an input of type [I] and yields
 * an output of type [O].
 */
abstract class ActivityResultContract<I, O> {

    /**
     * Wrapping the output lets a null return mean "launch needed" even when O itself is nullable.
     */
    class Result<T>(val value: T)

    /**
     * Creates the intent that starts the activity for result.
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Converts the result code and the returned intent into the output of type [O].
     *
     * @param resultCode the result code returned by the activity.
     * @param intent the returned intent, or null if there is none.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Returns a result that needs no activity to be launched, or null.
     */
    @Suppress("AutoBoxing")
    open fun getSynchronousResult(context: Context, input: I): Result<O>? {
        // Null by default, so the activity is always launched.
        return null
    }
}
