/*
 * At startup, resets the shared RulesEngine instance and then clears all stored karaoke
 * preferences.
 */
package com.coloros.karaoke.setting;

import android.content.Context;

import com.coloros.karaoke.server.RulesEngine;

import startup.StartupTask;

import app.util.KaraokePrefs;

/**
 * 自启动任务
 */
public class SettingsStartupTask extends StartupTask {

    @Override
    public void initialize(final Context context) {
        RulesEngine.getInstance().reset();

        new KaraokePrefs().clearAll();
    }
}
