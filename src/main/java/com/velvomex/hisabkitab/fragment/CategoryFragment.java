/*
 * Shows the categories in the layout's root view, which is itself the ListView. The adapter starts
 * from an empty list and is attached before updateAdapterData loads its rows.
 */
package com.velvomex.hisabkitab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.adapter.AdapterCategory;

import java.util.ArrayList;

/**
 * The categories under Income and Expense headers. A tap edits one, a long press deletes it.
 */
public class CategoryFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView categoryList = (ListView) inflater.inflate(R.layout.fragment_category, container, false);
        AdapterCategory adapter = new AdapterCategory(requireActivity(), new ArrayList<>());
        categoryList.setAdapter(adapter);
        // Runs after setAdapter. The rows come only from this call, because the list passed in is
        // empty.
        adapter.updateAdapterData();
        return categoryList;
    }
}
