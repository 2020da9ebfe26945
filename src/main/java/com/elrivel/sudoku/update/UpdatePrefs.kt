/*
 * Persists update-check state in a private SharedPreferences file opened through the application
 * context, so the state outlives the activity.
 */
package com.elrivel.sudoku.update

import android.content.Context
import android.content.SharedPreferences

/** Stores the auto-check throttle timestamp and the "skipped version" marker. */
class UpdatePrefs(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("sudoku_update", Context.MODE_PRIVATE)

    /** Epoch millis of the last recorded update check (manual, failed, or due automatic). */
    fun lastCheck(): Long = prefs.getLong("last_check", 0L)

    /**
     * The now parameter lets a caller record a specific time, and apply writes the value
     * asynchronously.
     */
    fun markChecked(now: Long = System.currentTimeMillis()) {
        prefs.edit().putLong("last_check", now).apply()
    }

    /** Version code the user asked to skip, or 0. */
    fun ignoredVersion(): Int = prefs.getInt("ignored_version", 0)

    /**
     * Only one skipped code is kept, so each call replaces the previous one.
     */
    fun ignore(versionCode: Int) {
        prefs.edit().putInt("ignored_version", versionCode).apply()
    }
}
