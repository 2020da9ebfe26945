/*
 * Stand-in for the RuStore SDK's update models (the SDK is not served here). Update availability
 * 2 means a version is offered; install status 0 means nothing downloaded, 1 downloaded.
 */
package ru.rustore.sdk.appupdate.model

class AppUpdateInfo(
    val updateAvailability: Int,
    val installStatus: Int,
    val availableVersionCode: Long,
    val availableVersionName: String,
    val whatsNew: String
)

class InstallState(val installStatus: Int)

class AppUpdateOptions(val appUpdateType: Int) {
    class Builder {
        private var type = 0
        fun appUpdateType(type: Int) = apply { this.type = type }
        fun build() = AppUpdateOptions(type)
    }
}
