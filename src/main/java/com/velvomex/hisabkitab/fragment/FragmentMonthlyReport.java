/*
 * Shows one month's transactions as a table with a totals footer, and exports them to a
 * spreadsheet. getInstance stores a "month/year" string under MONTH_YEAR, and onCreateView
 * inflates the layout. initViews wires the export link and calls setData, which loads the rows
 * through DBHelper, adds one inflated row per transaction to mainLayout, and appends the footer.
 * The transactions field is shared between setData and the export click. It stays null when no
 * current account is stored, and export then does nothing.
 */
package com.velvomex.hisabkitab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.entitiy.Transaction;
import com.velvomex.hisabkitab.utility.AppUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class FragmentMonthlyReport extends Fragment implements View.OnClickListener {

    /**
     * Argument key holding the month and year, separated by "/" with the month number first.
     */
    public static final String MONTH_YEAR = "MONTH_YEAR";
    LinearLayout mainLayout;
    View rootView;
    TextView exportTextView;
    ArrayList<Transaction> transactions;

    /**
     * Factory that packs monthyear into the arguments. onClick later splits it on "/" and uses the
     * first part as a 1-based month number.
     */
    public static FragmentMonthlyReport getInstance(String monthyear) {
        FragmentMonthlyReport fragmentMonthlyReport = new FragmentMonthlyReport();
        Bundle bundle = new Bundle();
        bundle.putString(MONTH_YEAR, monthyear);
        fragmentMonthlyReport.setArguments(bundle);
        return fragmentMonthlyReport;
    }

    private void initAds() {
        MobileAds.initialize(requireActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void initViews() {
        mainLayout = rootView.findViewById(R.id.main_lin);
        exportTextView = rootView.findViewById(R.id.txt_export_to_xls);
        exportTextView.setOnClickListener(this);
        // Rows load only when arguments exist and a current account is stored. Otherwise the
        // layout stays empty.
        if (getArguments() != null && !PrefHelper.getInstance(getActivity()).getCurrentSavingAccount().equalsIgnoreCase("")) {
            setData(getArguments().getString(MONTH_YEAR));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txt_export_to_xls) {
            // Nothing to export when no rows were loaded or the month has no transactions.
            if (transactions == null || transactions.size() == 0) {
                return;
            }
            String monthYear[] = getArguments().getString(MONTH_YEAR).split("/");
            String months[] = getResources().getStringArray(R.array.month_array);
            // Month 3 maps to index 2 of month_array. The file name is that month name followed by
            // the year text, with no separator.
            String month = months[Integer.parseInt(monthYear[0]) - 1];
            String year = monthYear[1];
            AppUtil.exportExcelSheet(getActivity(), transactions, month + year);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_monthly_report, container, false);
        initViews();
        initAds();
        return rootView;
    }

    /**
     * Fetches the month's rows and draws them. Each amount is parsed with Integer.valueOf, so
     * inward and outward must be whole-number strings, and a value like "10.5" throws
     * NumberFormatException. Both sums are plain ints.
     */
    public void setData(String date) {
        DBHelper dbHelper = new DBHelper(requireActivity());
        transactions = dbHelper.fetchTransactionsMonthYearWise(date);
        // Clears earlier rows so that calling setData again does not duplicate the table.
        mainLayout.removeAllViews();
        int totalInward = 0;
        int totalOutward = 0;
        for (int i = 0; i < transactions.size(); i++) {
            totalInward += Integer.valueOf(transactions.get(i).getInward());
            totalOutward += Integer.valueOf(transactions.get(i).getOutward());

            View item = View.inflate(getActivity(), R.layout.list_item_report, null);
            TextView dateTx = item.findViewById(R.id.txtDate);
            TextView descriptionTx = item.findViewById(R.id.txtdescription);
            TextView inwardTx = item.findViewById(R.id.txtinward);
            TextView outwardTx = item.findViewById(R.id.txtoutward);
            dateTx.setText(transactions.get(i).getDate());
            descriptionTx.setText(transactions.get(i).getDescription());
            inwardTx.setText(AppUtil.getFormattedAmount(transactions.get(i).getInward()));
            outwardTx.setText(AppUtil.getFormattedAmount(transactions.get(i).getOutward()));
            mainLayout.addView(item);
        }
        // The footer is always added last, so an empty month still shows totals of 0.
        View footer = View.inflate(getActivity(), R.layout.list_item_footer, null);
        TextView totalInwardValue = footer.findViewById(R.id.txtInwardValue);
        TextView totalOutwardValue = footer.findViewById(R.id.totalOutwardValue);

        totalInwardValue.setText(AppUtil.getFormattedAmount(String.valueOf(totalInward)));
        totalOutwardValue.setText(AppUtil.getFormattedAmount(String.valueOf(totalOutward)));
        mainLayout.addView(footer);
    }
}
