/*
 * Checks that isNewer offers only a code above the installed one. With respectSkipped it must also
 * pass the skipped code: 9 over installed 7 and skipped 9 is refused.
 */
package com.elrivel.sudoku.update

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdatePolicyTest {
    @Test
    fun offersOnlyNewerVersionsAndHonoursASkipOnlyWhenAsked() {
        assertFalse(UpdatePolicy.isNewer(7, 7, 0, respectSkipped = true))
        assertTrue(UpdatePolicy.isNewer(8, 7, 0, respectSkipped = true))
        assertFalse(UpdatePolicy.isNewer(9, 7, 9, respectSkipped = true))
        assertTrue(UpdatePolicy.isNewer(10, 7, 9, respectSkipped = true))
        assertTrue(UpdatePolicy.isNewer(9, 7, 9, respectSkipped = false))
    }
}
