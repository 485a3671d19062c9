/*
 * Glide transformation that copies the bitmap into an int array, runs a horizontal and then a
 * vertical box pass twice, and writes the result into a pool bitmap. The passes alternate between
 * pixels and buffer. Equality, hash and the disk cache key all derive from ID, which embeds
 * RADIUS, so changing the radius also changes the cache key.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Blurs a bitmap with two rounds of a separable box blur (close to a Gaussian blur). Callers pass
 * a downscaled copy, so a small radius gives a strong blur at full size.
 */
class BlurTransformation(context: Context) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val pixels = IntArray(width * height)
        val buffer = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)
        // Each round blurs rows from pixels into buffer, then columns from buffer back into
        // pixels; swapping the order would leave the final result in buffer.
        repeat(2) {
            boxBlur(pixels, buffer, width, height, true)
            boxBlur(buffer, pixels, width, height, false)
        }
        // The output keeps the input's width and height; outWidth and outHeight are not used.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * Averages each channel over 2 * RADIUS + 1 pixels along rows (horizontal) or columns, with the
     * edge pixels repeated past the border.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        val size = 2 * RADIUS + 1
        for (line in 0 until lines) {
            val index = { i: Int ->
                val clamped = i.coerceIn(0, length - 1)
                if (horizontal) line * width + clamped else clamped * width + line
            }
            val sums = IntArray(4)
            // Primes the window for position 0: with RADIUS 4 the indices -4..4 clamp to
            // 0,0,0,0,0,1,2,3,4, so the edge pixel counts five times.
            for (i in -RADIUS..RADIUS) add(sums, src[index(i)], 1)
            for (i in 0 until length) {
                // Each channel sum is at most 9 * 255 = 2295, so the truncating division stays
                // within 0..255 and the shifted parts never overlap.
                dst[index(i)] = (sums[0] / size shl 24) or (sums[1] / size shl 16) or
                    (sums[2] / size shl 8) or (sums[3] / size)
                // Slides the window one step: the pixel entering at i + RADIUS + 1 is added and
                // the one leaving at i - RADIUS is removed.
                add(sums, src[index(i + RADIUS + 1)], 1)
                add(sums, src[index(i - RADIUS)], -1)
            }
        }
    }

    private fun add(sums: IntArray, color: Int, sign: Int) {
        // ushr keeps alpha within 0..255 even when the colour's top bit makes the int negative.
        sums[0] += sign * (color ushr 24)
        sums[1] += sign * (color shr 16 and 0xff)
        sums[2] += sign * (color shr 8 and 0xff)
        sums[3] += sign * (color and 0xff)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    /**
     * All instances are equal, which matches the constant cache key that Glide compares.
     */
    override fun equals(other: Any?) = other is BlurTransformation

    override fun hashCode() = ID.hashCode()

    companion object {
        private const val RADIUS = 4
        private const val ID = "app.ui.BlurTransformation.$RADIUS"
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    }
}
