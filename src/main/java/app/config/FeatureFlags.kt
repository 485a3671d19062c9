/*
 * Holds fixed build-time switches; each answers with a constant on every call.
 */
package app.config

object FeatureFlags {
    /**
     * The gallery's rate button is switched on in this build; no preference or setting turns it
     * off.
     */
    fun isRatingEnabled(): Boolean = true
}
