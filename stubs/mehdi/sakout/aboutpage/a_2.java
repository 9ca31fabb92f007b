// Stand-in for the about-page library's page builder, which can't be had here:
// builds the page from Android's own views.
package mehdi.sakout.aboutpage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final Context context;
    private final List<c> items = new ArrayList<c>();
    private boolean rtl;
    private int image;
    private String description;

    public a_2(Context context) {
        this.context = context;
    }

    /** Right-to-left or not. */
    public a_2 a(boolean rtl) {
        this.rtl = rtl;
        return this;
    }

    /** Image resource. */
    public a_2 a(int image) {
        this.image = image;
        return this;
    }

    /** Description. */
    public a_2 a(String description) {
        this.description = description;
        return this;
    }

    /** Adds an item. */
    public a_2 a(c item) {
        items.add(item);
        return this;
    }

    /** Builds the page: image, description, then one clickable row per item. */
    public View a() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        if (image != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(image);
            imageView.setPadding(pad, pad, pad, pad);
            list.addView(imageView);
        }
        if (description != null) {
            TextView text = row(pad);
            text.setGravity(Gravity.CENTER);
            text.setText(description);
            list.addView(text);
        }
        for (c item : items) {
            TextView text = row(pad);
            text.setText(item.title);
            text.setOnClickListener(item.listener);
            list.addView(text);
        }
        ScrollView page = new ScrollView(context);
        page.addView(list);
        return page;
    }

    private TextView row(int pad) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }
}
