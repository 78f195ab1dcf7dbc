/*
 * Sums one month's expenses per category name and hands the sums to AdapterGraph. Entries with a
 * zero outward amount, such as income, are skipped. The rest are added to a map keyed by the name
 * DBHelper gives for their category id, while a list records the order in which names first
 * appear.
 */
package com.velvomex.hisabkitab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.adapter.AdapterGraph;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.entitiy.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One month's expenses of the current account, totalled per category name, each shown as a bar
 * with its share of the month.
 */
public class FragmentPieChart extends Fragment {
    public static final String MONTH_YEAR = "MONTH_YEAR";

    /**
     * The month key goes into the arguments and is read back with requireArguments when the view
     * is built. A fragment made without getInstance has no arguments, and requireArguments throws.
     */
    public static FragmentPieChart getInstance(String monthYear) {
        FragmentPieChart fragmentPieChart = new FragmentPieChart();
        Bundle bundle = new Bundle();
        bundle.putString(MONTH_YEAR, monthYear);
        fragmentPieChart.setArguments(bundle);
        return fragmentPieChart;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pie_chart, container, false);
        DBHelper dbHelper = new DBHelper(requireActivity());
        HashMap<String, Float> totals = new HashMap<>();
        ArrayList<String> categoryNames = new ArrayList<>();
        float totalAmount = 0;
        for (Transaction transaction : dbHelper.fetchTransactionsMonthYearWise(requireArguments().getString(MONTH_YEAR))) {
            float amount = Float.parseFloat(transaction.getOutward());
            if (amount == 0) {
                continue;
            }
            String name = dbHelper.getCategoryName(transaction.getCategoryId());
            // The HashMap keeps no order, so categoryNames keeps it. With Fuel 1200, Food 500 and
            // Fuel 300, the names are Fuel then Food, the sums are 1500 and 500, and the total is
            // 2000.
            if (!totals.containsKey(name)) {
                categoryNames.add(name);
                totals.put(name, 0f);
            }
            totals.put(name, totals.get(name) + amount);
            totalAmount += amount;
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_graph);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // totalAmount is 0 for a month with no expenses.
        recyclerView.setAdapter(new AdapterGraph(requireActivity(), totals, categoryNames, totalAmount));
        return rootView;
    }
}
