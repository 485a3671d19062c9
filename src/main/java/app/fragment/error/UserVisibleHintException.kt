/*
 * FragmentException keeping the requested hint and building its message from it and the fragment.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class UserVisibleHintException(
    fragment: Fragment,
    val userVisibleHint: Boolean
) : FragmentException(fragment, "Attempting to set user visible hint to $userVisibleHint for fragment $fragment")
