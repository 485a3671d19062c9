package com.torteren.camera.maker.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.util.Property
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import camera.CameraEvents.CameraState
import app.camera.CameraHelper
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import databinding.ActivityMainCameraBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import lens.CameraFacing

class MainCameraActivity : ComponentActivity() {

    private val binding: ActivityMainCameraBinding by lazy {
        ActivityMainCameraBinding.inflate(layoutInflater)
    }
    private var keyGuardView: View? = null


    /**
     * Defers reading the factory until invoked, so it is not touched before the activity is ready.
     */
    private class DefaultViewModelFactoryProvider(val owner: ComponentActivity) :
        () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory = owner.defaultViewModelProviderFactory
    }

    private class ViewModelStoreProvider(val owner: ComponentActivity) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = owner.viewModelStore
    }

    /**
     * Receives only the latest state in each one-second sample window. Earlier states in that
     * window are never applied.
     */
    class RotateEmitterCollector(private val self: MainCameraActivity) :
        FlowCollector<CameraState> {
        override suspend fun emit(value: CameraState) {
            emitState(value)
        }

        private suspend fun emitState(state: CameraState) {
            self.applyOrientationOf(state)
        }

    }

    // Applies at most one orientation state per second.
    private suspend fun rotateEmitterTask(rotateEmitter: Channel<CameraState>) =
        rotateEmitter.receiveAsFlow().sample(1000).collect(RotateEmitterCollector(this))


    class CameraSwitchImageListener(
        val onFinished: () -> Unit,
        val activity: MainCameraActivity,
        val onFadeInFinished: () -> Unit
    ) :
        RequestListener<Bitmap> {


        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            onFinished.invoke()
            // Returning true tells Glide the request is handled, so Glide never sets the target.
            // Callers rely on onFinished here to continue after a failed load.
            return true
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // UI changes are posted on the main dispatcher inside lifecycleScope, so they are
            // dropped once the activity is destroyed.
            resource?.let { nonNullResource ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    with(activity.binding.rightPreviewIcon) {
                        // Resets any rotation left by an earlier flip so this animation starts
                        // from 0.
                        rotationY = 0f
                        // Returning false leaves every touch unconsumed, so it reaches the views
                        // underneath.
                        setOnTouchListener { _, _ -> false }
                        setImageBitmap(nonNullResource)
                        // Alpha is set to 0 before the view becomes visible, so the new bitmap
                        // never shows at full opacity before the fade.
                        alpha = 0f
                        visibility = View.VISIBLE
                        val fadeInAnimator = ObjectAnimator.ofFloat(
                            activity.binding.rightPreviewIcon,
                            "alpha",
                            0f,
                            1f
                        ).apply {
                            duration = 150
                            // Fires after the 150 ms fade, before the flip starts.
                            addListener(
                                SwitchFadeInListener(onFadeInFinished)
                            )
                        }
                        val fadeOutAnimator = ObjectAnimator.ofFloat(
                            activity.binding.rightPreviewIcon,
                            "rotationY",
                            0f,
                            if (CameraHelper.currentCamera == CameraFacing.FRONT) 180f else -180f
                        ).apply {
                            interpolator = VShapeInterpolator()
                        }
                        val valueAnimator =
                            ObjectAnimator.ofFloat(
                                activity.binding.rightPreviewIcon,
                                ScaleProperty(Float::class.java),
                                1f, 0.6f
                            )
                                .apply {
                                    interpolator = ParabolicInterpolator()
                                }
                        val scaleAnimator = AnimatorSet().apply {
                            // Applies to both child animators, so the whole sequence runs 150 ms
                            // of fade-in, then 300 ms of flip and scale, 450 ms in total.
                            duration = 300
                            playTogether(fadeOutAnimator, valueAnimator)
                        }
                        AnimatorSet().apply {
                            playSequentially(fadeInAnimator, scaleAnimator)
                            addListener(
                                SequenceEndListener(onFinished)
                            )
                            start()
                        }
                    }
                }
            }
            // Returning true keeps Glide from setting the target, because the bitmap is applied by
            // hand above. If resource is null, nothing runs and onFinished is not invoked.
            return true
        }

        class ScaleProperty(type: Class<Float>) : Property<ImageView, Float>(type, "scale") {
            override fun set(obj: ImageView?, value: Float) {
                obj?.setScale(value)
            }

            override fun get(obj: ImageView?): Float {
                // A null view reads as scale 0.
                return obj?.scaleX ?: 0f
            }

            private fun ImageView.setScale(value: Float) {
                layoutParams?.apply {
                    scaleX = value
                    scaleY = value
                }
                requestLayout()
            }
        }

        // Also calls onFinished on cancel, because a cancelled set still gets onAnimationEnd
        // afterward. The callback can therefore run twice.
        class SequenceEndListener(val onFinished: () -> Unit) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = onFinished.invoke()
            override fun onAnimationEnd(animation: Animator) = onFinished.invoke()
            override fun onAnimationRepeat(animation: Animator) = Unit

        }

        class ParabolicInterpolator : LinearInterpolator() {
            /**
             * Equals 4t(1 - t), which is 0 at both ends and 1 at t = 0.5, so the scale goes 1 →
             * 0.6 → 1 instead of ending shrunk. For example, t = 0.25 gives 0.75, so the scale is
             * 1 + 0.75 × (0.6 - 1) = 0.7.
             */
            override fun getInterpolation(input: Float): Float = -4 * (input * input - input)
        }


        class VShapeInterpolator : LinearInterpolator() {
            override fun getInterpolation(input: Float): Float {
                // Climbs to 0.5 and then jumps to -0.5 before returning to 0. With a 180° target
                // this gives 0 → 90°, a jump to -90° (both edge-on), then back to 0, so the view
                // ends unrotated.
                return if (input < 0.5f) input
                else -(1f - input)
            }
        }

        class SwitchFadeInListener(val onFadeInFinished: () -> Unit) : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = onFadeInFinished.invoke()
            override fun onAnimationEnd(animation: Animator) = onFadeInFinished.invoke()
            override fun onAnimationRepeat(animation: Animator) = Unit
        }


    }

    class PhaseOutImageListener(
        val onFinished: () -> Unit,
        val activity: MainCameraActivity
    ) :
        RequestListener<Bitmap> {


        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            resource?.let { nonNullResource ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    with(activity.binding.rightPreviewIcon) {
                        rotationY = 0f
                        setOnTouchListener { _, _ -> false }
                        setImageBitmap(nonNullResource)
                        alpha = 0f
                        visibility = View.VISIBLE
                        val fadeInAnimator = ObjectAnimator.ofFloat(
                            activity.binding.rightPreviewIcon,
                            "alpha",
                            0f,
                            1f
                        ).apply {
                            duration = 150
                            addListener(
                                PhaseOutFadeInListener(onFinished)
                            )
                            start()
                        }
                    }
                }
            }
            return true
        }

        class PhaseOutFadeInListener(val onFinished: () -> Unit) : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = onFinished.invoke()
            override fun onAnimationEnd(animation: Animator) = onFinished.invoke()
            override fun onAnimationRepeat(animation: Animator) = Unit
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            onFinished.invoke()
            return true
        }


    }

    /**
     * End and cancel do the same cleanup, so the icon is hidden and keyGuardView removed however
     * the animation stops.
     */
    class HideAndRemoveListener(private val activity: MainCameraActivity) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) = Unit

        override fun onAnimationCancel(animation: Animator) {
            activity.binding.apply {
                rightPreviewIcon.visibility = View.GONE
                root.removeView(activity.keyGuardView)
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            activity.binding.apply {
                rightPreviewIcon.visibility = View.GONE

                root.removeView(activity.keyGuardView)
            }
        }

        override fun onAnimationRepeat(animation: Animator) = Unit

    }
}

private class AnimationEndCallbackListener(private val onEnd: () -> Unit) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = onEnd.invoke()
    override fun onAnimationEnd(animation: Animator) = onEnd.invoke()
    override fun onAnimationRepeat(animation: Animator) = Unit
}
class HeightProperty(type: Class<Int>) : Property<ImageView, Int>(type, "height") {
    override fun set(obj: ImageView?, value: Int) = obj?.setHeight(value) ?: Unit
    /**
     * A null view reads as height 0.
     */
    override fun get(obj: ImageView?): Int = obj?.height ?: 0
    private fun ImageView.setHeight(new: Int) {
        // Changes only the layout height, so a relayout is needed for it to take effect. Nothing
        // happens to the height when layoutParams is null.
        layoutParams?.height = new
        requestLayout()
    }
}
