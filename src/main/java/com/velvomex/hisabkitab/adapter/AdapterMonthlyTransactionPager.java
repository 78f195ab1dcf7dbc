/*
 * Feeds a ViewPager with one FragmentMonthlyTransaction per entry in the month list, building each
 * page from that entry and titling it from the month_array resource.
 */
package com.velvomex.hisabkitab.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.fragment.FragmentMonthlyTransaction;

import java.util.ArrayList;

public class AdapterMonthlyTransactionPager extends FragmentStatePagerAdapter {
    ArrayList<String> months;
    private Context mContext;


    public AdapterMonthlyTransactionPager(FragmentManager fm, ArrayList<String> arrayList, Context context) {
        super(fm);
        mContext = context;
        months = arrayList;
    }


    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentMonthlyTransaction.getInstance(months.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the resource array, not from months, so a months list longer than
        // month_array makes this index throw.
        return mContext.getResources().getStringArray(R.array.month_array)[position];
    }
}
