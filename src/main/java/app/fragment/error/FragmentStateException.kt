/*
 * Abstract FragmentException subtype that adds nothing, passing fragment and message upward.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentStateException(fragment: Fragment, message: String?) :
    FragmentException(fragment, message)
