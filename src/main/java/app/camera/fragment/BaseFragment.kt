/*
 * Base for screens: back presses go unhandled unless overridden; each names itself.
 */
package app.camera.fragment

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
	open fun handleBackPress(): Boolean = false
	abstract fun getScreenName(): String
	companion object
}
