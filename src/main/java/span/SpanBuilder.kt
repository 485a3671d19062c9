/*
 * Builder for text that mixes plain and clickable parts.
 */
package span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan

/**
 * A SpannableStringBuilder whose appends chain; appendSpan adds text carrying a span.
 */
class SpanBuilder : SpannableStringBuilder() {

    /**
     * apply returns this for chaining, and EXCLUSIVE_EXCLUSIVE keeps text appended next to the
     * span from joining it.
     */
    fun appendSpan(text: String, span: ClickableSpan): SpanBuilder = apply {
        append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
