package com.heytap.backup.sdk.common.host;

/** Stand-in: where the backup app keeps a backup, and where it restores one from. */
public class BREngineConfig {
    private final String backupRootPath;
    private final String restoreRootPath;

    public BREngineConfig(String backupRootPath, String restoreRootPath) {
        this.backupRootPath = backupRootPath;
        this.restoreRootPath = restoreRootPath;
    }

    public String getBackupRootPath() {
        return backupRootPath;
    }

    public String getRestoreRootPath() {
        return restoreRootPath;
    }
}
