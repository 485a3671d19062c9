/*
 * Lets an animator read a TextView's current text as a String and write new String values straight
 * back into it.
 */
package app.camera.fragment

import android.util.Property
import android.widget.TextView

/**
 * The text of a TextView as an animatable property, for ObjectAnimator.
 */
class TextProperty(type: Class<String>) : Property<TextView, String>(type, "text") {
    override fun get(view: TextView): String = view.text.toString()

    override fun set(view: TextView, value: String) {
        view.text = value
    }
}
