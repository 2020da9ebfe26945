/*
 * Checks the update flow on the menu, with the store's answer fed through the rustore.update
 * system property as code|name|notes. It covers automatic checks limited to one per six hours that
 * skip an ignored version, manual checks that show progress and then a dialog or toast, and a
 * downloaded update that asks for a restart once the menu is resumed. UpdatePrefs is read and set
 * directly for the last-check time and the ignored version.
 */
package com.elrivel.sudoku

import android.widget.Button
import androidx.appcompat.R.id.alertTitle
import com.elrivel.sudoku.update.UpdatePrefs
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    @After
    fun unsetStore() {
        // Clears the offer so the next test starts without one.
        System.clearProperty("rustore.update")
    }

    private fun serve(offer: String) = System.setProperty("rustore.update", offer)

    /**
     * Idling after setup lets the automatic check started in onCreate deliver its result.
     */
    private fun openMenu() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    private val prefs get() = UpdatePrefs(RuntimeEnvironment.getApplication())

    /** The last check was seven hours ago. */
    private fun sevenHoursLater() = prefs.markChecked(System.currentTimeMillis() - Duration.ofHours(7).toMillis())

    /**
     * Null unless the latest dialog is still showing.
     */
    private fun title() = latestDialog().takeIf { it.isShowing }?.text(alertTitle)

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun automaticCheckOffersOncePerSixHoursAndNeverASkippedVersion() {
        serve("8|v8|Новые уровни")
        openMenu()
        assertEquals(string(R.string.update_available_title), title())
        val message = latestDialog().text(android.R.id.message)
        assertTrue(message, message.contains("v8") && message.contains("Новые уровни"))
        // Declining still counts as a check, so the next menu within six hours shows nothing.
        latestDialog().click(NEGATIVE)

        // Forgets earlier dialogs, so getLatestDialog is null unless a new one appears.
        ShadowDialog.reset()
        openMenu()
        assertNull(ShadowDialog.getLatestDialog())
        // A check that is not due leaves the six hours counting from the last offer.
        val fiveHoursAgo = System.currentTimeMillis() - Duration.ofHours(5).toMillis()
        prefs.markChecked(fiveHoursAgo)
        openMenu()
        assertEquals(fiveHoursAgo, prefs.lastCheck())

        sevenHoursLater()
        openMenu()
        // NEUTRAL stores version 8 as ignored, so even a due check then offers nothing.
        latestDialog().click(NEUTRAL)
        assertEquals(8, prefs.ignoredVersion())
        ShadowDialog.reset()
        sevenHoursLater()
        openMenu()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun manualCheckShowsProgressThenTheResult() {
        val menu = openMenu().get()
        val check = menu.findViewById<Button>(R.id.btnCheckUpdates)
        check.performClick()
        // The progress dialog shows right after the click, before the looper runs the check.
        assertEquals(string(R.string.checking_updates), title())
        idle()
        // With no offer set, the progress dialog closes and a toast shows rustore_not_installed.
        assertEquals(false, latestDialog().isShowing)
        assertEquals(string(R.string.rustore_not_installed), ShadowToast.getTextOfLatestToast())

        serve("7|v7|")
        check.performClick()
        idle()
        // An offer with code 7 and name v7 is reported as up_to_date.
        assertEquals(menu.getString(R.string.up_to_date, "v7"), ShadowToast.getTextOfLatestToast())

        // A manual check offers even a skipped version.
        prefs.ignore(9)
        serve("9|v9|Исправления")
        check.performClick()
        idle()
        assertEquals(string(R.string.update_available_title), title())
    }

    @Test
    fun updateNowDownloadsAndPromptsForRestartWhenTheMenuIsResumed() {
        serve("8|v8|")
        val controller = openMenu()
        latestDialog().getButton(POSITIVE).performClick()
        // Paused before idling, so the download finishes while the menu is not resumed and no
        // dialog shows yet.
        controller.pause()
        idle()
        assertNull(title())
        controller.resume()
        // The restart prompt appears only on resume.
        assertEquals(string(R.string.update_ready_title), title())
        ShadowToast.reset()
        latestDialog().click(POSITIVE)
        // Choosing restart shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast())

        // A downloaded update is offered for restart at once, whatever the throttle says.
        ShadowDialog.reset()
        openMenu()
        assertEquals(string(R.string.update_ready_title), title())
    }
}
