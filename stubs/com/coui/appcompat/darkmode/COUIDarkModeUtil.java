package com.coui.appcompat.darkmode;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/** Stand-in for the UI library's dark-mode helper. */
public class COUIDarkModeUtil {
    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void setForceDarkAllow(View view, boolean allow) {
        view.setForceDarkAllowed(allow);
    }
}
