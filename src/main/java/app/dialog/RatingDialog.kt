/*
 * Shows a five-star rating prompt and logs each showing. A star tap passes a zero-based index to
 * setRating, which repaints the stars and swaps the texts. Submit opens the store listing for
 * index 4 and calls RatingPrompter.show otherwise. The companion loads, trims and saves a JSON
 * timestamp history in AppPreference and answers hasThreeToday and isSquareCount.
 */
package app.dialog

import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import app.camera.fragment.RatingPrompter
import app.databinding.RatingDialogBinding
import app.datastore.AppPreference
import app.ui.AppUtils
import com.google.gson.Gson

class RatingDialog : TransparentDialogFragment() {

    private val binding by lazy { RatingDialogBinding.inflate(LayoutInflater.from(requireContext())) }
    private val starViews by lazy { listOf(binding.star1, binding.star2, binding.star3, binding.star4, binding.star5) }
    /**
     * Zero-based star index starting at the top star, so submitting without a tap takes the store
     * path.
     */
    private var currentRating = 4

    private fun submit() {
        if (currentRating == 4) {
            AppUtils.utils.openPlayStoreListing(requireContext())
        } else {
            RatingPrompter.show(this)
        }
    }

    private fun setRating(rating: Int) {
        this.currentRating = rating
        for ((index, view) in starViews.withIndex()) {
            // Stars up to and including the rating get ic_star2; e.g. rating 2 paints indices 0 to
            // 2 with ic_star2 and indices 3 and 4 with ic_star.
            val res = if (index > rating) R.drawable.ic_star else R.drawable.ic_star2
            view.setImageResource(res)
        }
        if (currentRating == 4) {
            binding.submitButton.text = getString(R.string.rating_submit_normal)
            binding.subtitle.text = getString(R.string.rating_main_description_normal)
        } else {
            binding.submitButton.text = getString(R.string.rating_submit_negative)
            binding.subtitle.text = getString(R.string.rating_main_description_descriptive)
        }
        binding.submitButton.isEnabled = true
        binding.submitButton.alpha = 1F
    }

    private fun onSubmitClicked() {
        submit()
        dismiss()
    }

    private fun onLaterClicked() {
        dismiss()
    }

    private fun onStarClicked(rating: Int) {
        setRating(rating)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.submitButton.setOnClickListener { onSubmitClicked() }
        binding.laterButton.setOnClickListener { onLaterClicked() }
        // The fifth star passes 4, the value submit and setRating test for.
        starViews.forEachIndexed { i, v -> v.setOnClickListener { onStarClicked(i) } }
        starViews.forEachIndexed { i, v -> v.setImageLevel(i + 1) }

        val history = RatingHistoryHelper.loadHistory()
        // Runs on each view creation, so a recreated dialog adds another timestamp.
        history.histories.add(System.currentTimeMillis())
        RatingHistoryHelper.saveHistory(history)
    }

    override val scrimColor: Int get() {
        // toInt() is needed because the literal exceeds Int.MAX_VALUE and is typed as Long.
        return 0x80000000.toInt()
    }

    companion object RatingHistoryHelper {
        fun loadHistory(): RatingHistory {
            val dataStr = AppPreference.PreferenceKeys.ratingHistory
            // An empty or null stored string gives an empty history instead of parsing.
            return if (TextUtils.isEmpty(dataStr)) RatingHistory(ArrayList())
            else Gson().fromJson(dataStr, RatingHistory::class.java)
        }

        fun saveHistory(history: RatingHistory) {
            if (history.histories.size > 3) {
                // Keeps the two newest entries, newest first; e.g. stored times t1, t2, t3, t4
                // become t4, t3.
                history.histories = history.histories.reversed().subList(0, 2) as MutableList<Long>
            }
            AppPreference.PreferenceKeys.ratingHistory = Gson().toJson(history)
        }

        fun hasThreeToday(): Boolean {
            // Counts times on the current local day; e.g. today, today, yesterday gives 2 and
            // returns false.
            return loadHistory().histories.count { DateUtils.isToday(it) } >= 3
        }

        // True when the gallery launch count is a perfect square between 1 and 10000.
        fun isSquareCount(): Boolean {
            // e.g. a launch count of 49 matches 7*7 and returns true, while 50 matches none.
            val squares = (1..100).map { it * it }
            return squares.any { AppPreference.PreferenceKeys.galleryLaunchCount == it }
        }
    }

    data class RatingHistory(var histories: MutableList<Long>)
}
