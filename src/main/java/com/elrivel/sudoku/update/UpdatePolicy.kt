/*
 * Decides from version codes alone whether an available update should be offered, using no Android
 * state.
 */
package com.elrivel.sudoku.update

/** Pure decision rules for whether an available update should be offered a prompt. */
object UpdatePolicy {

    /**
     * @param serverCode      versionCode reported by the update server.
     * @param currentCode     versionCode of the running build.
     * @param ignoredCode     versionCode the user dismissed via "skip this version" (0 = none).
     * @param respectSkipped  true for automatic checks (honours skip); false for a
     *                        manual check triggered from the menu, which always reports.
     */
    fun isNewer(
        serverCode: Int,
        currentCode: Int,
        ignoredCode: Int,
        respectSkipped: Boolean
    ): Boolean {
        if (serverCode <= currentCode) return false
        // A skip covers the ignored code and every lower code, so ignoring 9 blocks server code 9
        // but not 10; with ignoredCode 0, any positive server code passes this test.
        if (respectSkipped && serverCode <= ignoredCode) return false
        return true
    }
}
