/*
 * Formats with MessageFormat under a fixed US locale, so numbers look the same on any device, e.g.
 * pattern {0} with 1234 gives 1,234.
 */
package app.util;

import androidx.annotation.NonNull;

import java.text.MessageFormat;
import java.util.Locale;

public class StringFormatter {
    public static String format(@NonNull String pattern,@NonNull Object... arguments) {
        MessageFormat messageFormat = new MessageFormat(pattern, Locale.US);
        return messageFormat.format(arguments);
    }
}
