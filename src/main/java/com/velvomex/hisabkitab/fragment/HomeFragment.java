/*
 * Fills Home from three sources: the current account's name and id from PrefHelper, its balance
 * from DBHelper, and AppUtil's month keys for the pager of month pages. The two buttons swap the
 * container to a form through MainActivity.replaceGivenFragment, which puts Home on the back stack
 * for the form to return to.
 */
package com.velvomex.hisabkitab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvomex.hisabkitab.MainActivity;
import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.adapter.AdapterMonthlyTransactionPager;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.utility.AppUtil;

import java.util.Calendar;

/**
 * The current account with its balance, its entries month by month, and the buttons that open
 * the income and expense forms.
 */
public class HomeFragment extends Fragment {
    /**
     * Held so that updateCurrentBalance can find the balance view. It must be set before that
     * method runs.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        TextView accountName = rootView.findViewById(R.id.txt_account_name);
        accountName.setText(PrefHelper.getInstance(getActivity()).getCurrentSavingAccountName());
        updateCurrentBalance();

        ViewPager viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new AdapterMonthlyTransactionPager(getChildFragmentManager(), AppUtil.getMonthKeys(), getActivity()));
        // Calendar.MONTH counts from 0, so in March the pager opens at index 2 of the month keys.
        viewPager.setCurrentItem(Calendar.getInstance().get(Calendar.MONTH));

        rootView.findViewById(R.id.btn_inward).setOnClickListener(v -> ((MainActivity) requireActivity()).replaceGivenFragment(new FragmentInward()));
        rootView.findViewById(R.id.btn_outward).setOnClickListener(v -> ((MainActivity) requireActivity()).replaceGivenFragment(new FragmentOutward()));
        return rootView;
    }

    public void updateCurrentBalance() {
        // EntryTest expects 25000 in and 1200 out on the current account to show as 23,800.
        String balance = new DBHelper(requireActivity()).getBalanceAmount(PrefHelper.getInstance(getActivity()).getCurrentSavingAccount());
        TextView balanceView = rootView.findViewById(R.id.txt_balance);
        balanceView.setText(AppUtil.getFormattedAmount(balance));
    }
}
