/*
 * Null-tolerant CharSequence checks: emptiness, and equality by characters across different
 * CharSequence types, with early exits on identity, null and length.
 */
package app.util;

public class CharSequenceUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean contentEquals(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        final int length1 = cs1.length();
        if (length1 != cs2.length()) {
            return false;
        }
        // Two Strings use String.equals. Mixed types, such as a StringBuilder and a String holding
        // equal text, still compare true through the loop.
        if (cs1 instanceof String && cs2 instanceof String) {
            return cs1.equals(cs2);
        }
        for (int i = 0; i < length1; i++) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
