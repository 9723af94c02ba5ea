package app.util;

public class Flags {
    /**
     * Process-wide flag shared by every caller of the accessors below.
     */
    public static boolean sEnabled = false;

    public static boolean getEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean en) {
        sEnabled = en;
    }
}
