/*
 * Checks AGIdCardValidator on one number: a lower-case check letter is also accepted, while a
 * changed last character or a changed digit before it is rejected.
 */
package com.norbelia.total.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The ID-card checksum rule that real-name verification (L25) rests on. */
class AGIdCardValidatorTest {
    @Test
    fun checksumAcceptsAValidNumberAndRejectsAMistypedOne() {
        assertTrue(AGIdCardValidator.isValidIdCard("11010519491231002X"))
        assertTrue(AGIdCardValidator.isValidIdCard("11010519491231002x"))
        assertFalse(AGIdCardValidator.isValidIdCard("110105194912310021"))
        assertFalse(AGIdCardValidator.isValidIdCard("11010519491231003X"))
    }
}
