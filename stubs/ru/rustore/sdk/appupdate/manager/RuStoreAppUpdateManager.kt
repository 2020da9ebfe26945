/*
 * Stand-in for the RuStore app store's update manager (the store is a host app, not served here).
 * What this device's store offers comes from the system property rustore.update: unset, the store
 * is not installed; "CODE|NAME|NOTES", it offers that version. A started update flow downloads at
 * once: the store remembers it and tells the registered listeners on the main thread.
 */
package ru.rustore.sdk.appupdate.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.InstallState
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.tasks.Task

class RuStoreAppUpdateManager(context: Context) {

    private val downloads =
        context.applicationContext.getSharedPreferences("rustore_stand_in", Context.MODE_PRIVATE)
    private val listeners = mutableListOf<InstallStateUpdateListener>()
    private val main = Handler(Looper.getMainLooper())

    fun registerListener(listener: InstallStateUpdateListener) {
        listeners += listener
    }

    fun unregisterListener(listener: InstallStateUpdateListener) {
        listeners -= listener
    }

    fun getAppUpdateInfo(): Task<AppUpdateInfo> = Task(runCatching {
        val offer = System.getProperty("rustore.update") ?: throw RuStoreNotInstalledException()
        val (code, name, notes) = offer.split('|', limit = 3)
        val downloaded = downloads.getLong("downloaded", 0L) == code.toLong()
        AppUpdateInfo(2, if (downloaded) 1 else 0, code.toLong(), name, notes)
    })

    fun startUpdateFlow(info: AppUpdateInfo, options: AppUpdateOptions): Task<Int> {
        downloads.edit().putLong("downloaded", info.availableVersionCode).apply()
        main.post { listeners.toList().forEach { it.onStateUpdated(InstallState(1)) } }
        return Task(Result.success(android.app.Activity.RESULT_OK))
    }

    /** The host would install the update and restart the app. */
    fun completeUpdate(options: AppUpdateOptions): Task<Unit> = Task(Result.success(Unit))
}
