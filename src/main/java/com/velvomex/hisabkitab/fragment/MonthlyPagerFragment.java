/*
 * Builds a pager over AppUtil's month keys, with the page type fixed by one boolean argument: true
 * gives AdapterMonthlyPiechart pages, false gives AdapterMonthlyReport pages. MainActivity makes
 * one per menu item through getInstance.
 */
package com.velvomex.hisabkitab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.adapter.AdapterMonthlyPiechart;
import com.velvomex.hisabkitab.adapter.AdapterMonthlyReport;
import com.velvomex.hisabkitab.utility.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The months of this year, one page each, opened at the current month: the monthly report, or
 * the category graph.
 */
public class MonthlyPagerFragment extends Fragment {
    /**
     * Argument key for the page type.
     */
    private static final String GRAPH = "GRAPH";

    public static MonthlyPagerFragment getInstance(boolean graph) {
        MonthlyPagerFragment fragment = new MonthlyPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(GRAPH, graph);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root is the ViewPager itself, and it is returned as the fragment's view.
        ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.fragment_monthly_pager, container, false);
        ArrayList<String> months = AppUtil.getMonthKeys();
        if (requireArguments().getBoolean(GRAPH)) {
            // The pages are child fragments of this one, so they use the child fragment manager.
            viewPager.setAdapter(new AdapterMonthlyPiechart(getChildFragmentManager(), months, getActivity()));
        } else {
            viewPager.setAdapter(new AdapterMonthlyReport(getChildFragmentManager(), months, getActivity()));
        }
        // Calendar.MONTH counts from 0, so in November the pager opens at index 10.
        viewPager.setCurrentItem(Calendar.getInstance().get(Calendar.MONTH));
        return viewPager;
    }
}
