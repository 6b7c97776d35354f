/*
 * Jackson deserializer that reads java.util.Date values written as text in the year-month-day
 * hour:minute:second pattern, interpreted in the device's default time zone.
 */
package lime.taxi.key.lib.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer extends JsonDeserializer<Date> {
    static String pattern = "yyyy-MM-dd HH:mm:ss";

    public DateDeserializer() {
        super();
    }

    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.ROOT keeps
        // parsing independent of the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ROOT);
        try {
            return simpleDateFormat.parse(p.getText());
        } catch (ParseException e) {
            // Unparseable text surfaces as an unchecked IllegalArgumentException wrapping the
            // ParseException, not as an IOException.
            throw new IllegalArgumentException(e);
        }
    }
}
