package com.oplus.wrapper.os;

/** Stand-in for the OS wrapper API: hands on to android.os.UserHandle. */
public class UserHandle {
    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }
}
