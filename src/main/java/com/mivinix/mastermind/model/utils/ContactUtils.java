package com.mivinix.mastermind.model.utils;

/**
 * Phone number helpers shared by the contacts database, contact data and the call tracking in
 * DataManager.
 */
public class ContactUtils {

    private static final int NATIONAL_NUMBER_LENGTH = 10;

    /**
     * Gives one key for the different spellings of one number: only the digits are kept, and of a
     * longer number only its last ten (the national number), so "+1 (512) 555-0199",
     * "15125550199" and "512.555.0199" all give "5125550199". Null gives "".
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++) {
            char c = phoneNumber.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        int extra = digits.length() - NATIONAL_NUMBER_LENGTH;
        return extra > 0 ? digits.substring(extra) : digits.toString();
    }
}
