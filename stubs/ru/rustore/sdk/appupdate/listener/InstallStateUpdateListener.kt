/*
 * Stand-in for the RuStore SDK's install-state listener (the SDK is not served here).
 */
package ru.rustore.sdk.appupdate.listener

import ru.rustore.sdk.appupdate.model.InstallState

interface InstallStateUpdateListener {
    fun onStateUpdated(state: InstallState)
}
