package wrapper;

import exceptions.WrapperException;

/** Stand-in for the older OS wrapper API: hands on to android.os.UserHandle. */
public class UserHandleWrapper {
    public static int getMyUserId() throws WrapperException {
        return android.os.UserHandle.myUserId();
    }
}
