package com.oplus.app;

/** Stand-in: the activity or package that left the front. */
public class OplusAppExitInfo {
    public String targetName;
}
