/*
 * Lists every exam period of category type "pm", newest first, each with its count of answered
 * questions, meaning those whose userAnswer is not -1. The periods and counts are queried once in
 * onCreateView. onActivityCreated then sets the header and builds a count-showing adapter over
 * both lists, which line up index for index. A tap opens QuestionItemActivity with the period id
 * and isError false. When the category type row is missing, a loading toast shows and the list is
 * empty under the default name.
 */
package com.ixtelor.ruankao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtelor.ruankao.R;
import com.ixtelor.ruankao.util.LogToFile;
import com.ixtelor.ruankao.activity.QuestionItemActivity;
import com.ixtelor.ruankao.adapter.CategoryListAdapter;
import com.ixtelor.ruankao.model.CategoryItem;
import com.ixtelor.ruankao.model.CategoryType;
import com.ixtelor.ruankao.model.QuestionItem;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class OldExamsFragment extends Fragment {

    private String categoryTypeValue = "pm";
    /**
     * Header text used until the stored category name replaces it.
     */
    private String categoryName = "信息系统项目管理师";
    private List<CategoryItem> categories;
    private View rootView;

    /**
     * One count per entry of categories, in the same order.
     */
    private List<Integer> examCounts;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_list, container, false);

        // 加载数据信息
        CategoryType categoryType = LitePal.where("categoryType == ?", categoryTypeValue)
                .findFirst(CategoryType.class);

        if (categoryType == null) {
            // Data is read only in onCreateView, so the list stays empty until the view is created
            // again.
            Toast.makeText(getActivity(), R.string.db_loading, Toast.LENGTH_LONG).show();
        } else {
            categoryName = categoryType.getCategoryName();
        }

        LogToFile.debug("OldExamsFragment", "mCategoryName = " + categoryName);

        if (categoryType != null) {
            categories = LitePal.where(CategoryType.class.getSimpleName().toLowerCase() + "_id == ?",
                    String.valueOf(categoryType.getId()))
                    .order("period desc")
                    .find(CategoryItem.class);
        } else {
            // 数据库尚未加载完成时先显示空列表
            categories = new ArrayList<>();
        }

        // Computed once per view creation, so answers given later show only after the view is
        // rebuilt.
        examCounts = countAnswered(categories);

        return rootView;
    }

    private List<Integer> countAnswered(List<CategoryItem> categories) {
        List<Integer> counts = new ArrayList<>();
        // Counts this period's rows with userAnswer other than -1; for example, three questions
        // answered out of ten gives 3.
        String where = CategoryItem.class.getSimpleName().toLowerCase() + "_id == ? and userAnswer != -1";
        for (CategoryItem category : categories) {
            int count = LitePal.where(where, String.valueOf(category.getId()))
                    .count(QuestionItem.class);
            counts.add(count);
        }

        return counts;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 设置分类名称
        TextView headerTv = getView().findViewById(R.id.category_name_tv);
        // Relies on onCreateView having already set categoryName, categories and examCounts.
        headerTv.setText(categoryName);

        ListView listView = getView().findViewById(R.id.category_list);

        // true lets each row show its done count.
        final CategoryListAdapter adapter = new CategoryListAdapter(getActivity(), true);
        adapter.setCategories(categories);
        adapter.setDoneCounts(examCounts);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same list given to the adapter, so the tapped position maps directly to its
                // period.
                CategoryItem item = categories.get(position);
                Intent intent = new Intent(getActivity(), QuestionItemActivity.class);
                intent.putExtra("categoryId", item.getId());
                intent.putExtra("isError", false);

                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }
}
