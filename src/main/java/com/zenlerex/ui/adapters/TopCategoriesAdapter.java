/*
 * Shows top-level categories in a RecyclerView, one row per category with its name and a line
 * summing up its subcategories. The subcategory lists come from a separate map keyed by category
 * id. Each list is attached to its Category when the row is bound, and CategoryPresenter then
 * turns it into the subtitle text. The setters only swap references and never notify the adapter,
 * so callers must trigger a refresh themselves after changing the data.
 */
package com.zenlerex.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlerex.R;
import com.zenlerex.model.firebase.Category;
import com.zenlerex.presenters.CategoryPresenter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TopCategoriesAdapter extends RecyclerView.Adapter<TopCategoriesAdapter.ViewHolder> {

    private List<Category> categories;
    /**
     * Subcategory lists keyed by parent category id; a category with no entry gets null
     * subcategories when its row is bound.
     */
    private HashMap<String, LinkedList<Category>> subCategoriesMap;

    public TopCategoriesAdapter(List<Category> categories, HashMap<String,LinkedList<Category>> subCategoriesMap) {
        setCategories(categories);
        setSubCategoriesMap(subCategoriesMap);
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setSubCategoriesMap(HashMap<String, LinkedList<Category>> subCategoriesMap) {
        this.subCategoriesMap = subCategoriesMap;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

       View view = LayoutInflater
               .from(parent.getContext())
               .inflate(R.layout.top_category_item, parent, false);

       return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Category category = categories.get(position);
        // This writes into the shared Category object on every bind, so the model holds the map's
        // list as of its latest bind.
        category.setSubCategories(subCategoriesMap.get(category.getCategoryId()));

        holder.name.setText(category.getName());

        String subString = CategoryPresenter.of(category).subCategoriesString();
        // A null or empty summary hides the subtitle with GONE, which also frees its space. Both
        // branches set visibility because a recycled holder may still carry the other state.
        if(!TextUtils.isEmpty(subString)) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(subString);
        }
        else {
            holder.subTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Its fields are filled by ButterKnife.bind, which goes through
     * TopCategoriesAdapter$ViewHolder_ViewBinding.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name) TextView name;
        @BindView(R.id.sub_title) TextView subTitle;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
