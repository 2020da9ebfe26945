/*
 * Runs RuStore update checks and the flexible download-then-restart flow for one activity. The
 * activity must call start and stop to register and unregister the install-state listener, and
 * onResume and onPause to keep the resumed flag current. Each check fetches update info
 * asynchronously: a downloaded update leads to the restart prompt, and a newer available version
 * leads to an offer dialog whose buttons start the download, record a skipped version or dismiss.
 * Download completion arrives through the listener, and the restart prompt is held back with
 * installPromptPending until the activity is resumed. The throttle time and the skipped version
 * persist in UpdatePrefs.
 */
package com.elrivel.sudoku.update

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elrivel.sudoku.BuildConfig
import com.elrivel.sudoku.R

import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager
import ru.rustore.sdk.appupdate.manager.factory.RuStoreAppUpdateManagerFactory
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.InstallState
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreOutdatedException
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException

/**
 * Drives the in-app update flow on top of RuStore's update APIs.
 *
 * Flexible flow (update type 0): the APK downloads in the background while the
 * player keeps playing. The automatic check only offers an update once every six
 * hours; the manual check from the menu always runs and reports the outcome.
 */
class UpdateCoordinator(private val activity: AppCompatActivity) {

    private val prefs = UpdatePrefs(activity)
    /**
     * Every entry point checks this for null first, so a missing SDK only ever yields an error
     * toast or a silent return.
     */
    private val manager: RuStoreAppUpdateManager? = try {
        RuStoreAppUpdateManagerFactory.create(activity)
    } catch (e: Throwable) {
        null // RuStore SDK unavailable; update actions fall back to error toasts or no-ops.
    }

    /**
     * Mirrors the activity's resumed state; the restart prompt only opens while this is true.
     */
    private var resumed = false
    /**
     * Set when a restart prompt was requested while paused or after one was already shown;
     * onResume replays it only in the first case.
     */
    private var installPromptPending = false
    /**
     * This is never reset, so the restart prompt appears at most once per coordinator instance.
     */
    private var readyDialogShown = false

    private val listener = object : InstallStateUpdateListener {
        override fun onStateUpdated(state: InstallState) {
            onInstallState(state)
        }
    }

    /**
     * Pair with stop; between the two calls, install-state updates reach onInstallState.
     */
    fun start() {
        manager?.registerListener(listener)
    }

    fun stop() {
        manager?.unregisterListener(listener)
    }

    fun onResume() {
        resumed = true
        if (installPromptPending && !readyDialogShown) promptInstallReady()
    }

    fun onPause() {
        resumed = false
    }

    /** Background check; only offers a new version when the interval has passed. */
    fun checkAutomatically() {
        val m = manager ?: return
        m.getAppUpdateInfo()
            .addOnSuccessListener { info ->
                if (!isAlive()) return@addOnSuccessListener
                // due must be computed before markChecked overwrites the timestamp. If the last
                // check was 7 hours ago, due is true and the time is then reset; on the first run
                // lastCheck is 0, so due is true.
                val due = System.currentTimeMillis() - prefs.lastCheck() >= AUTO_CHECK_INTERVAL_MS
                // Only a due automatic check and a manual one are recorded, so the next automatic
                // offer waits six hours from the last of those.
                if (due) prefs.markChecked()
                when {
                    // A downloaded update is offered for restart regardless of the throttle or a
                    // skipped version.
                    isReadyToInstall(info) -> promptInstallReady()
                    due && isNewer(info, respectSkipped = true) -> showUpdateDialog(info)
                }
            }
            .addOnFailureListener {
                prefs.markChecked() // a failed check counts as a check too
            }
    }

    /** On-demand check from the menu; always shows a result. */
    fun checkManually() {
        val m = manager
        if (m == null) {
            toast(activity.getString(R.string.update_check_failed))
            return
        }
        // The non-cancelable progress dialog is dismissed in both listeners before the isAlive
        // check, so it never stays open.
        val progress = showIndeterminateProgress(activity.getString(R.string.checking_updates))
        m.getAppUpdateInfo()
            .addOnSuccessListener { info ->
                progress.dismiss()
                if (!isAlive()) return@addOnSuccessListener
                prefs.markChecked()
                when {
                    isReadyToInstall(info) -> promptInstallReady()
                    isNewer(info, respectSkipped = false) -> showUpdateDialog(info)
                    else -> toast(activity.getString(R.string.up_to_date, BuildConfig.VERSION_NAME))
                }
            }
            .addOnFailureListener { e ->
                progress.dismiss()
                if (!isAlive()) return@addOnFailureListener
                prefs.markChecked()
                toast(manualErrorMessage(e))
            }
    }

    // Update available (2) and already downloaded (1).
    private fun isReadyToInstall(info: AppUpdateInfo): Boolean =
        info.updateAvailability == 2 &&
            info.installStatus == 1

    /**
     * Requires availability 2, as isReadyToInstall does, then lets UpdatePolicy compare the server
     * code against the stored skipped version.
     */
    private fun isNewer(info: AppUpdateInfo, respectSkipped: Boolean): Boolean =
        info.updateAvailability == 2 &&
            UpdatePolicy.isNewer(
                serverCode = info.availableVersionCode.toInt(),
                currentCode = BuildConfig.VERSION_CODE,
                ignoredCode = prefs.ignoredVersion(),
                respectSkipped = respectSkipped
            )

    private fun showUpdateDialog(info: AppUpdateInfo) {
        // Falls back to the numeric code when the version name is blank.
        val version = info.availableVersionName.ifBlank { info.availableVersionCode.toString() }
        val message = buildString {
            append(activity.getString(R.string.update_available_message, version))
            val notes = info.whatsNew
            if (!notes.isNullOrBlank()) {
                append("\n\n")
                append(activity.getString(R.string.update_notes, notes))
            }
        }
        // "Update now" starts the download, "skip version" stores this code so that automatic
        // checks pass over it and any lower code, and "later" only closes the dialog.
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.update_available_title)
            .setMessage(message)
            .setPositiveButton(R.string.update_now) { _, _ -> startUpdateFlow(info) }
            .setNeutralButton(R.string.skip_version) { _, _ ->
                prefs.ignore(info.availableVersionCode.toInt())
            }
            .setNegativeButton(R.string.later, null)
            .show()
    }

    private fun startUpdateFlow(info: AppUpdateInfo) {
        val m = manager
        if (m == null) {
            toast(activity.getString(R.string.install_error))
            return
        }
        // Uses the same flexible options as completeUpdate.
        m.startUpdateFlow(info, flexibleOptions())
            .addOnSuccessListener { _ ->
                // Download progress and completion arrive through the install state listener.
            }
            .addOnFailureListener {
                toast(activity.getString(R.string.install_error))
            }
    }

    /**
     * Status 1 opens the restart prompt and status 3 shows the download-failed toast; other
     * statuses are ignored, as is every status while the activity is finishing or destroyed.
     */
    private fun onInstallState(state: InstallState) {
        if (!isAlive()) return
        when (state.installStatus) {
            1 -> promptInstallReady()
            3 -> {
                toast(activity.getString(R.string.download_failed))
            }
        }
    }

    /**
     * When the activity is paused or a prompt was already shown, this only records the request.
     */
    private fun promptInstallReady() {
        if (!resumed || readyDialogShown) {
            installPromptPending = true
            return
        }
        // Clearing the pending flag before showing stops onResume from opening a second dialog.
        installPromptPending = false
        readyDialogShown = true
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.update_ready_title)
            .setMessage(R.string.update_ready_message)
            .setPositiveButton(R.string.restart_now) { _, _ -> completeUpdate() }
            .setNegativeButton(R.string.later, null)
            .show()
    }

    private fun completeUpdate() {
        val m = manager
        if (m == null) {
            toast(activity.getString(R.string.install_error))
            return
        }
        m.completeUpdate(flexibleOptions()).addOnFailureListener {
            toast(activity.getString(R.string.install_error))
        }
    }

    private fun flexibleOptions(): AppUpdateOptions =
        AppUpdateOptions.Builder().appUpdateType(0).build()

    /**
     * Three RuStore exceptions get their own messages, and every other failure gets the generic
     * check-failed text.
     */
    private fun manualErrorMessage(e: Throwable): String = when (e) {
        is RuStoreNotInstalledException -> activity.getString(R.string.rustore_not_installed)
        is RuStoreOutdatedException -> activity.getString(R.string.rustore_outdated)
        is RuStoreUserUnauthorizedException -> activity.getString(R.string.rustore_unauthorized)
        else -> activity.getString(R.string.update_check_failed)
    }

    /**
     * Guards the async callbacks so that no dialog or toast targets a finishing or destroyed
     * activity.
     */
    private fun isAlive(): Boolean = !activity.isFinishing && !activity.isDestroyed

    private fun showIndeterminateProgress(title: String): AlertDialog =
        MaterialAlertDialogBuilder(activity)
            .setTitle(title)
            .setView(pad(ProgressBar(activity)))
            .setCancelable(false)
            .show()

    private fun pad(view: View): View {
        // 24 dp in pixels; at density 2.0 this gives 48 px side padding and 24 px top padding.
        val size = (24 * activity.resources.displayMetrics.density).toInt()
        return FrameLayout(activity).apply {
            setPadding(size, size / 2, size, 0)
            addView(
                view,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    private fun toast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Equals 21,600,000 ms.
         */
        private const val AUTO_CHECK_INTERVAL_MS = 6L * 60 * 60 * 1000 // 6 hours
    }
}
