package app.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile

/**
 * Opens the app's preferences store. Only one instance may exist per file, so call it once.
 */
fun createDataStore(context: Context): DataStore<Preferences> =
    PreferenceDataStoreFactory.create { context.applicationContext.preferencesDataStoreFile("app_preferences") }
