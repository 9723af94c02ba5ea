package wrapper;

import exceptions.WrapperException;

/** Stand-in for the older OS wrapper API: hands on to android.os.SystemProperties. */
public class SystemPropertiesWrapper {
    public static boolean getBoolean(String key, boolean defaultValue) throws WrapperException {
        return android.os.SystemProperties.getBoolean(key, defaultValue);
    }
}
