package androidx.recyclerview.widget;

import android.content.Context;

/** Stand-in for the UI library's list layout manager: a LinearLayoutManager. */
public class COUILinearLayoutManager extends LinearLayoutManager {
    public COUILinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
