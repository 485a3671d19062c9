/*
 * Base unchecked exception carrying the fragment it concerns and an optional message.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentException(val fragment: Fragment, message: String?) : RuntimeException(message)
