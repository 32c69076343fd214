package com.mivinix.mastermind.model.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContactUtilsTest {

    /** One key for every spelling of a number: digits only, the last ten of a longer number. */
    @Test
    public void normalizePhoneNumberKeepsTheNationalDigits() {
        assertEquals("", ContactUtils.normalizePhoneNumber(null));
        assertEquals("", ContactUtils.normalizePhoneNumber("()-+ "));
        assertEquals("5125550199", ContactUtils.normalizePhoneNumber("(512) 555-0199"));
        assertEquals("5125550199", ContactUtils.normalizePhoneNumber("512.555.0199"));
        assertEquals("5125550199", ContactUtils.normalizePhoneNumber("+1 (512) 555-0199"));
        assertEquals("5125550199", ContactUtils.normalizePhoneNumber("0015125550199"));
        assertEquals("911", ContactUtils.normalizePhoneNumber("911"));
        assertEquals("5550199", ContactUtils.normalizePhoneNumber("555-0199"));
    }
}
