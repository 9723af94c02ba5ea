package com.oplus.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in: the names an observer watches, by type (1 activities, 2 packages). */
public class OplusAppSwitchConfig {
    public final Map<Integer, List<String>> configs = new HashMap<>();

    public void addAppConfig(int type, List<String> names) {
        configs.put(type, new ArrayList<>(names));
    }
}
