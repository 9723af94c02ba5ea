/*
 * Subclasses put their work in initialize, which callers run with a Context.
 */
package startup;

import android.content.Context;

/** A piece of work run on the app's settings, such as resetting them. */
public abstract class StartupTask {
    public abstract void initialize(Context context);
}
