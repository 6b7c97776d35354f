/*
 * Wraps libphonenumber to validate and reformat phone numbers, resolving numbers without a leading
 * plus sign against the country of the device's default locale.
 */
package lime.taxi.key.lib.utils;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class PhoneNumberHelper {
    public static String toE164(String phone) throws NumberParseException {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber;
        phoneNumber = phoneUtil.parse(phone, Locale.getDefault().getCountry());
        // Drops any extension so the E.164 string holds only the number; parse failures propagate
        // to the caller as NumberParseException.
        phoneNumber.clearExtension();
        return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public static boolean isValidPhoneNumber(String phone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber;
        try {
            phoneNumber = phoneUtil.parse(phone, Locale.getDefault().getCountry());
        } catch (NumberParseException e) {
            return false;
        }

        // Parsing alone is not enough; isValidNumber also applies the region's length and prefix
        // rules.
        return phoneUtil.isValidNumber(phoneNumber);
    }

    public static String toInternationalFormat(String phone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, Locale.getDefault().getCountry());
            return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            // Input that cannot be parsed is returned unchanged.
            return phone;
        }
    }

    /**
     * Feeds only plus signs and digits into an as-you-type formatter and returns its last output,
     * so the result is formatted for the locale's country; input with no such characters comes
     * back unchanged.
     */
    public static String keepDigitsAndPlus(String el) {
        String res = el;
        AsYouTypeFormatter formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(Locale.getDefault().getCountry());
        for (int i = 0; i < el.length(); i++) {
            char chr = el.charAt(i);
            if (chr == '+' || Character.isDigit(chr)) {
                res = formatter.inputDigit(chr);
            }
        }
        return res;
    }
}
