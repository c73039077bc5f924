// Stand-in for Android's support MultiDex (not served by any registry here). APUnityApplication
// calls install when the class is present.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    /**
     * Does nothing: on this host all classes are on one class path, so there are no secondary
     * dex files to load.
     */
    public static void install(Context context) {
    }
}
