/*
 * Shows a given list of categories as a three-column grid with a search box. Each edit of the box
 * passes the whole text to the adapter's filter. A tap on a cell hands that category to the
 * caller's listener and then dismisses the dialog. The list and the listener are fixed in the
 * constructor.
 */
package com.velvomex.hisabkitab.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.adapter.CategoryRecyclerAdapter;
import com.velvomex.hisabkitab.entitiy.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * A searchable grid of categories. A tap hands the category to the listener and closes.
 */
public class CategorySelectionDialogFragment extends DialogFragment {

    /**
     * Called once with the tapped category, just before the dialog dismisses itself.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(Category category);
    }

    private final List<Category> categories;
    private final OnCategorySelectedListener listener;

    public CategorySelectionDialogFragment(List<Category> categories, OnCategorySelectedListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_selection, container, false);
        // The adapter's filter changes its list in place, so it gets a copy of the caller's list.
        CategoryRecyclerAdapter adapter = new CategoryRecyclerAdapter(requireActivity(), new ArrayList<>(categories), category -> {
            // The listener runs before dismiss, so the form already shows the pick when the dialog
            // closes. EntryTest checks this right after the tap.
            listener.onCategorySelected(category);
            dismiss();
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_categories);
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 3));
        recyclerView.setAdapter(adapter);

        EditText searchInput = rootView.findViewById(R.id.edt_search_category);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Gets the full text after every change. In EntryTest "LAN" leaves only
                // Freelancing, so the match ignores case. An empty text brings all five income
                // cells back.
                adapter.filter(s.toString());
            }
        });
        return rootView;
    }
}
