/*
 * Pages through monthly reports, one FragmentMonthlyReport per entry in monthList, with page
 * titles taken by position from the month_array resource.
 */
package com.velvomex.hisabkitab.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.fragment.FragmentMonthlyReport;

import java.util.ArrayList;

public class AdapterMonthlyReport extends FragmentStatePagerAdapter {

    private Context mContext;

    ArrayList<String> monthList;

    public AdapterMonthlyReport(@NonNull FragmentManager fm, ArrayList<String> month, Context context) {
        super(fm);
        mContext = context;
        monthList = month;
    }


    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each page is built from its month string; a FragmentStatePagerAdapter can destroy a page
        // and rebuild it as the user moves between pages.
        return FragmentMonthlyReport.getInstance(monthList.get(position));
    }

    @Override
    public int getCount() {
        return monthList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        String[] strings = mContext.getResources().getStringArray(R.array.month_array);

        // Indexing month_array by position needs at least as many entries as monthList, in the
        // same order.
        return strings[position];
    }
}
