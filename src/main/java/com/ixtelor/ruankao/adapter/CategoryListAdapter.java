/*
 * Shows a list of exam periods as rows, each labelled "period(extInfo)" and optionally followed by
 * a done count. The owner picks at construction whether counts may show, then calls setCategories
 * and, if wanted, setDoneCounts; each setter redraws the list. The counts list is read by row
 * position, so it must line up with the categories list index for index. Rows are recycled through
 * a ViewHolder kept in the row's tag.
 */
package com.ixtelor.ruankao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtelor.ruankao.R;
import com.ixtelor.ruankao.model.CategoryItem;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryItem> categories;
    /**
     * Fixed at construction; false hides the count views on every row whatever doneCounts holds.
     */
    private boolean showCounts;
    /**
     * Read by row position; a null list or a null entry hides the counts for that row.
     */
    private List<Integer> doneCounts;

    public CategoryListAdapter(Context context, boolean showCounts) {
        this.context = context;
        this.showCounts = showCounts;
    }

    public void setCategories(List<CategoryItem> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setDoneCounts(List<Integer> doneCounts) {
        this.doneCounts = doneCounts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // setCategories must be called before the list asks for its size, since categories starts
        // unset.
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated and its views cached in a ViewHolder tag; a recycled row reuses
        // the cached holder, so every state below must be set again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.category_list_item, null);
            viewHolder.periodView = convertView.findViewById(R.id.category_period_tv);
            viewHolder.doneView = convertView.findViewById(R.id.category_question_done);
            viewHolder.totalView = convertView.findViewById(R.id.category_question_all);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CategoryItem category = categories.get(i);
        String periodToShow = category.getPeriodToShow();
        String extInfo = category.getExtInfo();
        // For example, periodToShow "P" and extInfo "X" give "P(X)".
        viewHolder.periodView.setText(String.format("%s(%s)", periodToShow, extInfo));


        // Short-circuit order keeps doneCounts.get(i) from running on a null list; visibility is
        // set in both branches because a recycled row keeps its old state.
        if (!showCounts || doneCounts == null || doneCounts.get(i) == null) {
            viewHolder.doneView.setVisibility(View.GONE);
            viewHolder.totalView.setVisibility(View.GONE);
        } else {
            // Only the done number is written; totalView keeps the text from its layout.
            viewHolder.doneView.setText(String.valueOf(doneCounts.get(i)));
            viewHolder.doneView.setVisibility(View.VISIBLE);
            viewHolder.totalView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView periodView;
        TextView doneView;
        TextView totalView;
    }
}
