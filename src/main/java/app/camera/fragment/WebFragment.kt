/*
 * Shows a web page in a WebView: newInstance stores the address in targetUri, and onViewCreated
 * sets up the view and loads that address.
 */
package app.camera.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import app.databinding.WebFragmentBinding
import app.ui.FragmentArgumentDelegate

class WebFragment : BaseFragment() {
	private val binding by lazy {
		WebFragmentBinding.inflate(LayoutInflater.from(requireContext()))
	}
	/**
	 * Read in onViewCreated, so it must be set first, as newInstance does.
	 */
	private var targetUri: String by FragmentArgumentDelegate()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return binding.root
	}

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?,
	) {
		super.onViewCreated(view, savedInstanceState)
		binding.webView.apply {
			// Setting a client keeps link navigation inside this WebView rather than handing it to
			// an outside browser.
			webViewClient = object : WebViewClient() {}
			webChromeClient = object : WebChromeClient() {}
			settings.apply {
				domStorageEnabled = true
				// The safeBrowsingEnabled setting exists only from API 26 (O), hence the version
				// check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					safeBrowsingEnabled = true
				}
				databaseEnabled = true
				javaScriptEnabled = true
				loadsImagesAutomatically = true
			}
			loadUrl(targetUri)
		}
	}

	override fun getScreenName(): String = "WebFragment"

	companion object {
		fun newInstance(uri: String): WebFragment {
			val fragment = WebFragment()
			fragment.targetUri = uri
			return fragment
		}
	}
}
