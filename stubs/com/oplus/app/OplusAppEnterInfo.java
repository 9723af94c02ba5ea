package com.oplus.app;

/** Stand-in: the activity or package that came to the front. */
public class OplusAppEnterInfo {
    public String targetName;
    public boolean firstStart;
}
