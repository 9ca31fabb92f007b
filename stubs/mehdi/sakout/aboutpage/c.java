// Stand-in for the about-page library's item: a title and a click action.
package mehdi.sakout.aboutpage;

import android.view.View;

public class c {
    String title;
    View.OnClickListener listener;

    /** Title. */
    public c a(String title) {
        this.title = title;
        return this;
    }

    /** Click action. */
    public c a(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }
}
