package com.ralsatix.dyd.util;

public class PhoneUtil {

    /**
     * Hides the middle of a phone number: "13812345678" gives "138****5678". Numbers shorter than
     * 7 digits, and null, are returned unchanged.
     */
    public static String handlePhoneWithAsterisk(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
