// Stand-in for the ad SDK's entry point, which can't be had here: there are no ads,
// so init has nothing to set up.
package cds.sdg.sdf;

import android.content.Context;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a(Context context) {
        return INSTANCE;
    }

    /** Init with the app id, secret and debug flag; ignored. */
    public void a(String appId, String appSecret, boolean debug) {
    }
}
