/*
 * Lists the saving accounts and adds new ones through a dialog with one text field. refreshList
 * queries every account again and sets a new AdapterAccounts. It runs when the view is built, and
 * again when an insert reports back.
 */
package com.velvomex.hisabkitab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.adapter.AdapterAccounts;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.entitiy.Account;

/**
 * The accounts, where a tap makes one current and the delete icon removes one with its entries.
 */
public class AccountFragment extends Fragment {
    /**
     * Kept so that refreshList can reset the adapter after the view is built. It is set before the
     * first refresh.
     */
    private ListView accountList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        accountList = rootView.findViewById(R.id.list_accounts);
        rootView.findViewById(R.id.btn_add_account).setOnClickListener(v -> showAddAccountDialog());
        refreshList();
        return rootView;
    }

    private void refreshList() {
        accountList.setAdapter(new AdapterAccounts(requireActivity(), new DBHelper(requireActivity()).fetchAccount()));
    }

    private void showAddAccountDialog() {
        EditText nameInput = new EditText(requireActivity());
        nameInput.setHint(R.string.account_name);
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.add_account)
                .setView(nameInput)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    Account account = new Account();
                    // The name is trimmed, and an empty name is passed on as it is.
                    account.setName(nameInput.getText().toString().trim());
                    // The list is rebuilt inside the callback, not right after the call. This is
                    // why AccountsTest waits for two rows before reading.
                    new DBHelper(requireActivity()).insertAccount(account, rowId -> refreshList());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
