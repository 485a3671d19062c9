/*
 * Property delegate that reads and writes a fragment argument keyed by the property name; only
 * String, Int and a List of strings can be stored.
 */
package app.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Keeps a fragment property in Fragment.arguments under the property's name, so the value
 * survives the fragment being recreated. Set it before the fragment is added.
 */
class FragmentArgumentDelegate<T : Any> : ReadWriteProperty<Fragment, T> {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // T is erased, so this cast only filters out null: a missing key throws here, while a
        // value of another type passes through.
        return thisRef.arguments?.get(property.name) as? T
            ?: throw IllegalStateException("Argument ${property.name} is not set")
    }

    @Suppress("UNCHECKED_CAST")
    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // Creates and attaches a Bundle on the first write, so later keys join the same arguments.
        val args = thisRef.arguments ?: Bundle().also { thisRef.arguments = it }
        val key = property.name
        when (value) {
            is String -> args.putString(key, value)
            is Int -> args.putInt(key, value)
            is List<*> -> args.putStringArrayList(key, ArrayList(value as List<String>))
            else -> throw IllegalArgumentException("Unsupported argument type for ${property.name}")
        }
    }
}
