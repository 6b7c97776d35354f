/*
 * Jackson serializer that writes java.util.Date as text in the same pattern the matching
 * deserializer parses, in the default time zone; format() can also be called on its own.
 */
package lime.taxi.key.lib.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateSerializer extends JsonSerializer<Date> {
    static String pattern = "yyyy-MM-dd HH:mm:ss";

    public DateSerializer() {
        super();
    }

    public static String format(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ROOT);

        // A null date yields null instead of throwing; the formatter is created per call because
        // SimpleDateFormat is not thread-safe.
        return date == null ? null : simpleDateFormat.format(date);

    }

    @Override
    public void serialize(Date date, JsonGenerator jGen, SerializerProvider serializerProvider) throws IOException {
        // The null returned for a null date is passed to writeString unchanged.
        jGen.writeString(format(date));

    }
}
