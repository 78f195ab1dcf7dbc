/*
 * Pages through monthly pie charts, one FragmentPieChart per entry in monthList, each built from
 * its month string through getInstance, with page titles taken by position from a string array.
 */
package com.velvomex.hisabkitab.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.fragment.FragmentPieChart;

import java.util.ArrayList;

public class AdapterMonthlyPiechart extends FragmentStatePagerAdapter {
    ArrayList<String> monthList;
    private Context mContext;

    public AdapterMonthlyPiechart(FragmentManager fragmentManager, ArrayList<String> monthList, Context mContext) {
        super(fragmentManager);
        this.mContext = mContext;
        this.monthList = monthList;
    }

    @Override
    public int getCount() {
        return monthList.size();
    }

    @Override
    public Fragment getItem(int i) {
        return FragmentPieChart.getInstance(monthList.get(i));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // month_array is indexed by position, so it needs an entry for every page, in the same
        // order as monthList.
        return mContext.getResources().getStringArray(R.array.month_array)[position];
    }
}
