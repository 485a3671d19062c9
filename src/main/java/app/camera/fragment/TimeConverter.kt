/*
 * Each call wraps the millisecond value in a Date and formats it with the given SimpleDateFormat,
 * so its pattern and time zone decide the text.
 */
package app.camera.fragment

import android.animation.TypeConverter
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Turns a time in milliseconds into text with the given format.
 */
class TimeConverter(
    private val format: SimpleDateFormat,
    fromClass: Class<Long>,
    toClass: Class<String>
) : TypeConverter<Long, String>(fromClass, toClass) {
    override fun convert(value: Long): String = format.format(Date(value))
}
