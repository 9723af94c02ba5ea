/*
 * Empty subclass of the backup SDK's plugin service base class.
 */
package com.coloros.common.backuprestore;

import com.heytap.backup.sdk.component.BRPluginService;

public class KaraokeBRPluginService extends BRPluginService {
}
