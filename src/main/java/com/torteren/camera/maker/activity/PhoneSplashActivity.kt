/*
 * Shows the splash screen, runs the consent step and then moves on to MainCameraActivity.
 * checkGdpr picks one of three paths. If consent is already stored, it reports the device, starts
 * a 3-second fallback timer and loads a splash ad when the device is online and the ad SDK is
 * ready. In a restricted region it shows a dialog. Otherwise it shows an agree button with policy
 * links. Every way out goes through finishSplash, which runs the single-use finishAction and logs
 * a code naming the path taken.
 */
package com.torteren.camera.maker.activity

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.torteren.camera.maker.AppApplication
import com.torteren.camera.maker.R
import app.databinding.RelativeButtonBinding
import app.datastore.AppPreference
import app.dialog.DialogListener
import app.dialog.OnboardingDialogFragment
import app.camera.CameraHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkChecker
import service.GdprClient
import span.SpanBuilder
import app.ui.AppUtils
import xyz.calretra.ad.advertisings.inter.AdListener
import xyz.calretra.ad.advertisings.splash.SplashAd

class PhoneSplashActivity : AppCompatActivity() {

    companion object

    /**
     * Created only in loadSplashAd and released in onDestroy.
     */
    var splashAd: SplashAd? = null
    /**
     * Holds the 3-second fallback timer, which the device-report block cancels once it finishes.
     */
    private var redirectJob: Job? = null
    /**
     * Inflated on first access, which is setContentView in onCreate.
     */
    private val bindingLazy = lazy { RelativeButtonBinding.inflate(LayoutInflater.from(this)) }
    private val binding get() = bindingLazy.value

    // Opens the main camera screen and closes the splash; runs only once.
    private var finishAction: Runnable? = Runnable {
        startActivity(Intent(this, MainCameraActivity::class.java))
        finish()
    }


    fun checkGdpr() {
        if (AppPreference.PreferenceKeys.hasAgreed) {
            binding.button.visibility = View.GONE
            binding.messageText.visibility = View.GONE
            // If reporting has not finished after 3000 ms, the splash leaves with code 59; any
            // later finishSplash call then does nothing.
            redirectJob = lifecycleScope.launch(Dispatchers.Main) {
                delay(3000)
                finishSplash(59)
            }

            // The report runs on Main, and the timer is cancelled only after reportDevice returns,
            // so a report slower than 3 s lets the timer leave first.
            lifecycleScope.launchWhenCreated {
                withContext(Dispatchers.Main) {
                    val operatorCode = AppUtils.utils.getSimOperatorCode(this@PhoneSplashActivity)
                    val deviceSuffix = AppUtils.utils.getDeviceIdSuffix()
                    val versionName = AppUtils.utils.getAppVersionName()
                    GdprClient.reportDevice(operatorCode, deviceSuffix, versionName)
                }
                redirectJob?.cancel()

                // When offline, the ad is skipped and the splash leaves with 56.
                if (NetworkChecker.isConnected(this@PhoneSplashActivity)) {
                    loadSplashAd()
                } else {
                    finishSplash(56)
                }
            }

        } else {

            // A restricted region asks for consent in a dialog; elsewhere the inline button and
            // text do it.
            val restricted = AppUtils.utils.isRegionRestricted(this)
            if (restricted) {
                binding.button.visibility = View.GONE
                binding.messageText.visibility = View.GONE

                val dialog = OnboardingDialogFragment()
                dialog.setListener(object : DialogListener {
                    override fun onResult(exitCode: Int) {
                        // The back key closes the splash without saving consent; any other exit
                        // code saves it and leaves with 71.
                        if (exitCode == KeyEvent.KEYCODE_BACK) {
                            finish()
                        } else {
                            AppPreference.PreferenceKeys.hasAgreed = true
                            finishSplash(71)
                        }
                    }
                })
                dialog.show(supportFragmentManager, "GdprDialog")
            } else {
                binding.button.setOnClickListener {
                    // Saving consent before leaving means the next launch takes the hasAgreed path
                    // and skips this UI.
                    AppPreference.PreferenceKeys.hasAgreed = true
                    finishSplash(81)
                }
                // Without LinkMovementMethod, the ClickableSpans would not receive taps.
                binding.messageText.movementMethod = LinkMovementMethod.getInstance()
                redirectPhonePolicyLink(binding.messageText)

            }
        }
    }


    private fun redirectPhonePolicyLink(textView: TextView) {
        // Splits on "#s" into at most three pieces, of which pieces 0 and 1 are shown; for "Read
        // A#s and B#s." the text becomes "Read A", link, " and B", link. The string needs at least
        // one "#s", or text[1] throws IndexOutOfBoundsException.
        val text = getString(R.string.gdpr_splash_hint).split("#s", limit = 3)
        val builder = SpanBuilder()
            .append(text[0])
            .append(SpanBuilder().appendSpan(getString(R.string.camera_Policy), object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PhoneWebViewActivity.open(
                        this@PhoneSplashActivity,
                        "https://policy.example/privacy_policy.html"
                    )
                }
            }))
            .append(text[1])
            .append(SpanBuilder().appendSpan(getString(R.string.policy_popup), object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PhoneWebViewActivity.open(
                        this@PhoneSplashActivity,
                        "https://policy.example/privacy_policy.html"
                    )
                }
            }))
        textView.text = builder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Screen metrics are saved before the consent flow starts; camera resolutions are set up
        // after checkGdpr, whichever path it took.
        saveScreenMetrics()
        checkGdpr()
        CameraHelper.initCameraResolutions(this)
    }

    override fun onDestroy() {
        // Releases the ad before the activity is torn down, whether it is shown or still loading.
        splashAd?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        keyCode.let {
            // Returning true for Home and Back stops the default handling, so Back does not close
            // the splash.
            if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun saveScreenMetrics() {
        // hasScreenSize keeps the measurement to one per install; getRealMetrics gives the full
        // display size, including system bar areas.
        if (!AppPreference.PreferenceKeys.hasScreenSize) {
            val metrics = DisplayMetrics()
            // With no window manager or display, the method returns before setting hasScreenSize,
            // so the next launch tries again.
            var display: Display? = windowManager?.defaultDisplay ?: return
            (display ?: return).getRealMetrics(metrics)
            AppPreference.PreferenceKeys.screenWidth = metrics.widthPixels
            AppPreference.PreferenceKeys.screenHeight = metrics.heightPixels
            AppPreference.PreferenceKeys.hasScreenSize = true
        }
    }

    private fun loadSplashAd() {
        //加载开屏广告
        val apkApp = application as AppApplication
        // Ad SDK setup is asynchronous; if it has not succeeded yet, the splash leaves with 205
        // instead of waiting.
        if (!apkApp.isSdkInited()) {
            System.out.println("load calretra, sdk not inited")
            finishSplash(205)
            return
        }
        System.out.println("load calretra ad")
        this.splashAd = SplashAd(
            (this), object : AdListener {
                override fun onAdLoaded() {
                    System.out.println("calretra onAdLoaded")
                    if (splashAd == null) {
                        System.out.println("calretra onAdLoaded, but calretraSplashAd null")
                        finishSplash(203)
                    } else {
                        // The ad is drawn into cusRlayout, and the splash leaves only when
                        // onAdClosed reports 201.
                        splashAd?.show(binding.cusRlayout)
                    }
                }

                override fun onAdShown() {
                }

                override fun onAdClicked() {
                }

                override fun onAdClosed() {
                    finishSplash(201)
                }

                override fun onAdExposure() {
                }

                // Load failure (202), render failure (204) and a missing ad object (203) all leave
                // at once; the codes are only logged.
                override fun onAdFailedToLoad(errorCode: Int, msg: String) {
                    System.out.println("calretra onAdFailedToLoad errorCode:$errorCode , msg : $msg")
                    finishSplash(202)
                }

                override fun onAdRenderFail() {
                    System.out.println("calretra onAdRenderFail")
                    finishSplash(204)
                }

                override fun onAdRenderSuccess() {
                    System.out.println("calretra onAdRenderSuccess")
                }

            }, "YOUR_SPLASH_AD_ID", 5000L
        )
        // Loading runs asynchronously, and the listener above receives the result.
        splashAd?.loadAd()
    }

    /**
     * from is only logged: 59 timer, 56 offline, 71 dialog, 81 button, 201 to 205 ad results.
     */
    private fun finishSplash(from: Int) {
        System.out.println("from = " + from)
        finishAction?.run()
        // Clearing the action after it runs turns every later call from timers, ad callbacks or
        // buttons into a no-op.
        finishAction = null
    }
}
