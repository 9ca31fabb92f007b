// Stand-in for the ad SDK's splash settings: only the activity to open afterwards
// is kept, as no splash is drawn.
package cds.sdg.sdf.nm.b;

import android.app.Activity;
import android.view.ViewGroup;

public class a_2 {
    private Class<? extends Activity> next;

    /** The activity to open after the splash. */
    public void a(Class<? extends Activity> next) {
        this.next = next;
    }

    /** The container the splash would fill; not needed, as none is drawn. */
    public void a(ViewGroup container) {
    }

    public Class<? extends Activity> getNext() {
        return next;
    }
}
