/*
 * Shows one month's transactions for the current saving account as a list of rows with a totals
 * footer, and sends a tapped row to the matching edit form. getInstance stores the month key in
 * the arguments. onCreateView inflates the layout, and initViews reads that key and calls setData,
 * which can also be called again later with another key. setData queries DBHelper, switches
 * between a placeholder and the list, builds one row per transaction, sums the inward and outward
 * amounts, and asks the parent HomeFragment to refresh its balance. Nothing loads while PrefHelper
 * holds an empty current saving account.
 */
package com.velvomex.hisabkitab.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvomex.hisabkitab.MainActivity;
import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.entitiy.Transaction;
import com.velvomex.hisabkitab.utility.AppUtil;

import java.util.ArrayList;

public class FragmentMonthlyTransaction extends Fragment {
    /**
     * Bundle key under which getInstance stores the month value that initViews later reads back.
     */
    public static final String MONTH_YEAR = "MONTH_YEAR";

    /**
     * Passes the month through the arguments Bundle rather than a constructor parameter, so the
     * value stays with the fragment's arguments.
     */
    public static FragmentMonthlyTransaction getInstance(String monthYear) {
        FragmentMonthlyTransaction fragmentMonthlyTransaction = new FragmentMonthlyTransaction();
        Bundle bundle = new Bundle();
        bundle.putString(MONTH_YEAR, monthYear);
        fragmentMonthlyTransaction.setArguments(bundle);
        return fragmentMonthlyTransaction;
    }

    LinearLayout transactionsLayout;
    View rootView;
    TextView placeholderView;

    private void initViews() {
        transactionsLayout = rootView.findViewById(R.id.main_lin);
        placeholderView = rootView.findViewById(R.id.placeholderText);
        // Both conditions must hold before loading: arguments were supplied, and a non-empty
        // current saving account is stored.
        if (getArguments() != null) {
            if (!PrefHelper.getInstance(getActivity()).getCurrentSavingAccount().equalsIgnoreCase("")) {
                setData(getArguments().getString(MONTH_YEAR));
            }
        }
    }

    /**
     * Picks the edit form by the stored inward value. The string "0" means an expense and opens
     * FragmentOutward, and any other value opens FragmentInward. For example, inward "0" with
     * outward "250" opens FragmentOutward. The "from" and "transaction" keys are the ones
     * FragmentOutward.initViews reads to prefill in edit mode.
     */
    private void updateTransaction(Transaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "EDIT");
        bundle.putSerializable("transaction", transaction);
        Fragment fragment;
        if (transaction.getInward().equalsIgnoreCase("0")) {
            fragment = new FragmentOutward();
        } else {
            fragment = new FragmentInward();
        }
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceGivenFragment(fragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_monthly_transaction, container, false);
        initViews();
        return rootView;
    }

    /**
     * Uses placeholderView and transactionsLayout, so initViews must already have found them.
     * requireActivity means the fragment must be attached when this runs.
     */
    public void setData(String monthYear) {
        if (!PrefHelper.getInstance(getActivity()).getCurrentSavingAccount().equalsIgnoreCase("")) {

            ArrayList<Transaction> transactions = new DBHelper(requireActivity()).fetchTransactionsMonthYearWise(monthYear);
            if (transactions.isEmpty()) {
                placeholderView.setVisibility(View.VISIBLE);
                transactionsLayout.setVisibility(View.GONE);
            } else {
                placeholderView.setVisibility(View.GONE);
                transactionsLayout.setVisibility(View.VISIBLE);
                // Clearing first lets a repeat call rebuild the list without appending duplicate
                // rows and a second footer.
                transactionsLayout.removeAllViews();

                int totalInward = 0;
                int totalOutward = 0;
                for (int i = 0; i < transactions.size(); i++) {
                    // Amounts are stored as text, and Integer.valueOf needs plain integer text, so
                    // "12.5" would throw. For example, rows (inward "500", outward "0") and ("0",
                    // "120") give totals of 500 and 120.
                    totalInward = totalInward + Integer.valueOf(transactions.get(i).getInward());
                    totalOutward = totalOutward + Integer.valueOf(transactions.get(i).getOutward());

                    @SuppressLint("InflateParams") View view = View.inflate(getActivity(), R.layout.list_item_home, null);
                    TextView description = view.findViewById(R.id.txtdescription);
                    TextView inWard = view.findViewById(R.id.txtinward);
                    TextView outWard = view.findViewById(R.id.txtoutward);
                    TextView date = view.findViewById(R.id.txtDate);
                    description.setText(transactions.get(i).getDescription());
                    // A "0" amount leaves that cell with whatever text the row layout gives it, so
                    // each row only fills in its non-zero side.
                    if (!transactions.get(i).getInward().equalsIgnoreCase("0")) {
                        inWard.setText(AppUtil.getFormattedAmount(transactions.get(i).getInward()));
                    }

                    if (!transactions.get(i).getOutward().equalsIgnoreCase("0")) {
                        outWard.setText(AppUtil.getFormattedAmount(transactions.get(i).getOutward()));
                    }
                    date.setText(transactions.get(i).getDate());

                    transactionsLayout.addView(view);
                    // The listener needs a value that is effectively final, and i keeps changing,
                    // so position holds a copy of this row's index.
                    int position = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            updateTransaction(transactions.get(position));
                        }
                    });

                }
                // The footer is added after the loop, so it is always the last child of the list.
                @SuppressLint("InflateParams") View view = View.inflate(getActivity(), R.layout.list_item_footer, null);
                TextView txtTotalInward = view.findViewById(R.id.txtInwardValue);
                TextView txtTotalOutward = view.findViewById(R.id.totalOutwardValue);
                txtTotalInward.setText(AppUtil.getFormattedAmount(String.valueOf(totalInward)));
                txtTotalOutward.setText(AppUtil.getFormattedAmount(String.valueOf(totalOutward)));
                // The cast requires this fragment to be hosted as a child of HomeFragment. The
                // balance refresh only happens when the month has at least one transaction.
                HomeFragment homeFragment = (HomeFragment) getParentFragment();
                homeFragment.updateCurrentBalance();
                transactionsLayout.addView(view);
            }
        }
    }


}
