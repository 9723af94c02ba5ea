/*
 * Binds the generic recovery service to a routine that runs the singleton manager's recover step
 * and always reports success.
 */
package com.coloros.common.recoverysettings;

import android.content.Context;

import com.coloros.commons.service.RecoveryService;

import recovery.RecoveryManager;

public class RecoverySettingsService extends RecoveryService {

    @Override
    public boolean performRecovery(Context context) {
        RecoveryManager.getInstance().recover(context);
        return true;
    }
}
