/*
 * Describes one bound payment card as sent by the server and derives display values from it. The
 * helpers give the masked number in groups, a short form, a card type code from the leading
 * characters, and whether the expiry month has passed. Each helper treats a null maskedPan as an
 * empty string. They have no get prefix, so Jackson does not treat them as properties.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardBindInfo {
    private String bindingId;
    private String maskedPan;
    private String expiryDate;

    public CardBindInfo() {
    }

    public String getBindingId() {
        return bindingId;
    }

    public void setBindingId(String bindingId) {
        this.bindingId = bindingId;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /** The masked card number in groups of four, e.g. "4111 11** **** 1111". */
    public String formattedPan() {
        String pan = maskedPan == null ? "" : maskedPan;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pan.length(); i++) {
            // A space goes before every index that is a multiple of four except 0. For example,
            // "1234567890" gives "1234 5678 90".
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(pan.charAt(i));
        }
        return sb.toString();
    }

    /** The last four digits of the card number, e.g. "•• 1111". */
    public String formattedPanSmall() {
        String pan = maskedPan == null ? "" : maskedPan;
        // Math.max keeps the start at 0 when the number is shorter than four characters: "12"
        // gives "•• 12", and an empty pan gives "•• ".
        return "\u2022\u2022 " + pan.substring(Math.max(0, pan.length() - 4));
    }

    /** 1 Visa, 2 MasterCard, 3 Maestro, 0 unknown, by the first digits of the card number. */
    public int cardTypeByPan() {
        String pan = maskedPan == null ? "" : maskedPan;
        // Checks run in order and the first match wins. Examples: "52..." gives 2, "50..." gives
        // 3, "22..." gives 2, while "21..." and "3..." give 0.
        if (pan.startsWith("4")) {
            return 1;
        }
        if (pan.matches("^(5[1-5]|2[2-7]).*")) {
            return 2;
        }
        if (pan.matches("^(50|5[6-9]|6[0-9]).*")) {
            return 3;
        }
        return 0;
    }

    /** True once the month of expiryDate ("yyyyMM") has passed. */
    public boolean expired() {
        // Anything that is not exactly six digits, including null, counts as not expired.
        if (expiryDate == null || !expiryDate.matches("\\d{6}")) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Builds a yyyyMM number from the clock; Calendar.MONTH counts from 0, hence the +1. An
        // expiryDate equal to the current month compares as not less, so the card is not yet
        // expired.
        int current = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1;
        return Integer.parseInt(expiryDate) < current;
    }
}
