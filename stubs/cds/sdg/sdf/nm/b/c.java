// Stand-in for the ad SDK's interstitial/splash manager, which can't be had here:
// there are no ads to show, so requests fail and the splash goes straight on.
package cds.sdg.sdf.nm.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class c {
    /** Failure code for every request: no ad (1 in the app's splash code table). */
    private static final int NO_AD = 1;

    private static c instance;

    private Context context;

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        instance.context = context;
        return instance;
    }

    /** Requests an interstitial; fails, as there is no ad. */
    public void a(d listener) {
        listener.a(NO_AD);
    }

    /** Shows the splash: reports no splash ad, opens the next activity, finishes this one. */
    public void a(Context context, a_2 settings, b listener) {
        listener.a(NO_AD);
        if (settings.getNext() != null) {
            context.startActivity(new Intent(context, settings.getNext()));
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Release: lets go of the held context. */
    public void a() {
        context = null;
    }

    /** App exit: lets go of the single instance. */
    public void b() {
        context = null;
        synchronized (c.class) {
            instance = null;
        }
    }
}
