/*
 * Lists the exam periods of category type "pm" that have at least one question with isError 1. A
 * tap opens QuestionItemActivity with the period's id and isError true. The list is loaded in
 * onCreateView and again whenever the pager makes this page visible, so wrong answers recorded
 * elsewhere appear. One items list is filled in place and shared by the adapter, which is created
 * in onActivityCreated, and by the click handler.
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

public class ErrorQuestionFragment extends Fragment {

    /**
     * Matched against the categoryType column to pick the category type whose periods are listed.
     */
    private String categoryTypeValue = "pm";

    private View contentView;
    
    /**
     * The same object is given to the adapter and read by the click handler, so it is cleared and
     * refilled, never replaced, to keep positions in step.
     */
    private List<CategoryItem> items = new ArrayList<>();
    private CategoryListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_category_list, container, false);
        // On this first call the adapter does not exist yet, so only items is filled;
        // onActivityCreated then hands it to the adapter.
        loadCategories();
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false before the view is shown, so visibility hints that arrive early
        // skip the database queries.
        if (isVisibleToUser && isVisible()) {
            loadCategories();
        }
    }
    
    private void loadCategories() {
        // 加载数据信息
        CategoryType categoryType = LitePal.where("categoryType == ?", categoryTypeValue)
                .findFirst(CategoryType.class);
        // No CategoryType row means the database has not finished loading; the list stays empty.
        if (categoryType == null) {
            return;
        }

        // The foreign-key column name is built from the class name ("categorytype_id"); periods
        // come newest first by period descending.
        List<CategoryItem> categories = LitePal.where(
                CategoryType.class.getSimpleName().toLowerCase() + "_id == ?",
                String.valueOf(categoryType.getId()))
                .order("period desc")
                .find(CategoryItem.class);

        items.clear();
        for (CategoryItem item : categories) {
            int count = LitePal.where(
                    CategoryItem.class.getSimpleName().toLowerCase() + "_id == ?"
                            + "  and isError == 1", String.valueOf(item.getId()))
                    .order("no asc")
                    .count(QuestionItem.class);

            LogToFile.debug("OldExamsFragment", item.getPeriodToShow() + " 错题数量 ： " + count);
            // Periods with no wrong answers are left out, so list positions follow only the kept
            // periods.
            if (count > 0) {
                items.add(item);
            }
        }



        // Null on the first load from onCreateView; later reloads push the refilled list to the
        // adapter.
        if (adapter != null) {
            adapter.setCategories(items);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 设置分类名称
        TextView headerTv = getView().findViewById(R.id.category_name_tv);
        headerTv.setText(R.string.error_questions_category);

        ListView listView = getView().findViewById(R.id.category_list);

        // false hides the count views, and no done counts are set for this list.
        adapter = new CategoryListAdapter(getActivity(), false);
        adapter.setCategories(items);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem item = items.get(position);

                Intent intent = new Intent(getActivity(), QuestionItemActivity.class);
                // The period is passed by its database id.
                intent.putExtra("categoryId", item.getId());
                intent.putExtra("isError", true);

                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
    }
}
