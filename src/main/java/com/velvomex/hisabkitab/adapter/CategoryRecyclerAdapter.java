/*
 * Shows categories in a RecyclerView and narrows them by a search string. The list passed in is
 * both displayed and rewritten in place by filter. A copy taken at construction is what every
 * filter pass searches. A tap on a row hands its Category to the listener.
 */
package com.velvomex.hisabkitab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.entitiy.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.CategoryViewHolder> {

    private List<Category> categoryList;
    /**
     * Snapshot of the categories at construction; entries added to the shown list afterwards are
     * not searched by filter and are dropped by the next filter call.
     */
    private List<Category> originalCategoryList;
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Category category);
    }

    public CategoryRecyclerAdapter(Context context, List<Category> categoryList, OnItemClickListener listener) {
        this.context = context;
        this.categoryList = categoryList;
        this.originalCategoryList = new ArrayList<>(categoryList);
        this.listener = listener;
    }

    // Filter method for Search
    public void filter(String text) {
        // An empty query restores the full snapshot; a null query is not accepted, since isEmpty
        // would throw.
        if (text.isEmpty()) {
            categoryList.clear();
            categoryList.addAll(originalCategoryList);
        } else {
            List<Category> filteredList = new ArrayList<>();
            for (Category item : originalCategoryList) {
                // Case-insensitive substring match: the query "foo" keeps a category named "Food",
                // since "food" contains "foo".
                if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                    filteredList.add(item);
                }
            }
            categoryList.clear();
            categoryList.addAll(filteredList);
        }
        // The whole list is redrawn because any row may have been added or removed, and no
        // per-item change is tracked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category category = categoryList.get(position);
        holder.nameView.setText(category.getName());
        holder.iconView.setImageResource(category.getIconResource(context));
        // The lambda captures this row's Category, so the listener gets the item bound here rather
        // than one looked up at click time.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(category));
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_category_name);
            iconView = itemView.findViewById(R.id.img_category_icon);
        }
    }
}
