/*
 * A form for recording a new expense (outward) transaction or for editing or deleting an existing
 * one, with account and category pickers and a dialog for creating categories. onCreateView
 * inflates the layout, and initViews loads accounts and Expense categories, prefills from a
 * Transaction when the arguments say "from" = "EDIT", and wires the listeners. A banner ad and an
 * interstitial ad are then requested. The pickers write the chosen account and category into the
 * accountId and categoryId fields, and the save button reads them after validateData passes.
 * Saving inserts or updates through DBHelper, marks data as changed in PrefHelper and pops the
 * back stack. Deleting from the options menu pops the back stack after confirmation.
 */
package com.velvomex.hisabkitab.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.velvomex.hisabkitab.MainActivity;
import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.customview.IconPickerBottomSheet;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.entitiy.Account;
import com.velvomex.hisabkitab.entitiy.Category;
import com.velvomex.hisabkitab.entitiy.Transaction;
import com.velvomex.hisabkitab.utility.AppUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentOutward extends Fragment {

    View rootView;
    Spinner accountSpinner;
    EditText amountEditText, descriptionEditText;
    DBHelper dbHelper;
    Button saveButton;
    TextView dateTextView, newCategoryTextView, headerTextView;
    ArrayList<Category> categories;
    ArrayList<Account> accounts;
    /**
     * Set only by the account spinner's selection listener. It stays null when no account exists,
     * and validateData then refuses to save.
     */
    String accountId;
    /**
     * "-1" means no category has been chosen. validateData blocks saving while it holds this
     * value, and a successful save resets it.
     */
    String categoryId = "-1";
    private LinearLayout categoryLayout;
    private TextView categoryTextView;
    private ImageView categoryImageView;
    private AdView mAdView;
    /**
     * Null until the load callback delivers an ad, and set back to null when loading fails. Every
     * show call checks for null first.
     */
    private InterstitialAd mInterstitialAd;
    private ImageView selectedIconView;
    /**
     * newCategoryDialog resets this to -1 each time it opens, so an icon must be picked inside
     * that dialog. selectedIconName is not reset and keeps the last picked name.
     */
    private int selectedIconId = 0;
    private String selectedIconName = "ic_add_icon";

    /**
     * The row is deleted only from the positive button. After deleting, the interstitial is shown
     * if one has loaded, and the back stack is popped to leave the form. The negative button does
     * nothing beyond closing the dialog.
     */
    private void deleteTransaction(String transactionId) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_entry))
                .setMessage(getString(R.string.delete_entry_message))

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DBHelper dbHelper = new DBHelper(getActivity());
                        dbHelper.deleteTransaction(transactionId);
                        if (mInterstitialAd != null)
                            mInterstitialAd.show(requireActivity());
                        getFragmentManager().popBackStack();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Linear search that returns the first category with a matching id. It returns null when none
     * matches, so callers must check the result.
     */
    private Category getCategoryById(List<Category> categories, int id) {
        for (Category category : categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    private void initAds() {
        mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Loading is asynchronous, so mInterstitialAd is set later by the callback. A save or delete
     * made before the ad arrives simply skips showing it.
     */
    private void initialiseInterstitialAd() {
        MobileAds.initialize(requireActivity());
        InterstitialAd.load(requireActivity(),
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                    }
                });
    }

    /**
     * Hands the Expense category list to the dialog, with showSelectedCategory as the callback for
     * the user's choice.
     */
    private void showCategorySelectionDialog() {
        CategorySelectionDialogFragment dialogFragment =
                new CategorySelectionDialogFragment(
                        categories,
                        this::showSelectedCategory
                );
        dialogFragment.show(getParentFragmentManager(), "CategorySelectionDialog");
    }

    /**
     * Updates the label and icon and stores the id as a string, which is the form validateData and
     * the save handler use.
     */
    private void showSelectedCategory(Category selectedCategory) {
        categoryTextView.setText(selectedCategory.getName());
        categoryImageView.setImageResource(selectedCategory.getIconResource(requireActivity()));
        categoryId = String.valueOf(selectedCategory.getId());
    }

    /**
     * Runs the checks in order. The first failure shows a toast and returns false. The date must
     * contain "/", which only holds once a date has been picked or prefilled. The amount is only
     * checked for being non-empty. The description length counts spaces.
     */
    private boolean validateData() {
        if (!dateTextView.getText().toString().contains("/")) {
            Toast.makeText(getActivity(), getString(R.string.enter_date), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (amountEditText.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.enter_amount), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (descriptionEditText.getText().toString().length() < 2) {
            Toast.makeText(getActivity(), getString(R.string.enter_description), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (categoryId.equalsIgnoreCase("-1")) {
            Toast.makeText(getActivity(), getString(R.string.select_category), Toast.LENGTH_SHORT).show();

            return false;
        }
        if (accountId == null) {
            Toast.makeText(getActivity(), "Please Create Account First", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * The order matters here. Accounts and categories must be loaded before the edit prefill,
     * because the prefill looks up the transaction's category and account in those lists.
     */
    public void initViews() {
        dateTextView = rootView.findViewById(R.id.txtDatePicker);
        headerTextView = rootView.findViewById(R.id.txt_outward_header);
        amountEditText = rootView.findViewById(R.id.txt_amount);
        descriptionEditText = rootView.findViewById(R.id.edt_description);
        accountSpinner = rootView.findViewById(R.id.spinneraccount);
        saveButton = rootView.findViewById(R.id.btnsave);
        newCategoryTextView = rootView.findViewById(R.id.txt_new_category);
        categoryLayout = rootView.findViewById(R.id.categoryLayout);
        categoryTextView = rootView.findViewById(R.id.txt_selected_category);
        categoryImageView = rootView.findViewById(R.id.img_category_icon);

        setDataToAccountSpinner();
        setDataToSpinnerCategory();
        if (getArguments() != null && getArguments().containsKey("from")) {
            if (getArguments().getString("from").equalsIgnoreCase("EDIT")) {
                headerTextView.setText(R.string.edit_entry);
                saveButton.setText("Update");
                Transaction transaction = (Transaction) getArguments().getSerializable("transaction");
                // The amount field is filled from the outward value only. Edits opened from the
                // monthly list reach this form only when inward is "0".
                amountEditText.setText(transaction.getOutward());
                descriptionEditText.setText(transaction.getDescription());
                dateTextView.setText(transaction.getDate());

                // The stored category id must be integer text for Integer.valueOf. If no Expense
                // category has that id, the category stays unselected and categoryId stays "-1".
                Category selectedCategory = getCategoryById(categories, Integer.valueOf(transaction.getCategoryId()));
                if (selectedCategory != null) {
                    categoryTextView.setText(selectedCategory.getName());
                    categoryImageView.setImageResource(selectedCategory.getIconResource(requireActivity()));
                    categoryId = String.valueOf(selectedCategory.getId());
                }

                // Moves the spinner to the transaction's own account, replacing the default
                // current-account selection made in setDataToAccountSpinner. accountId itself is
                // updated through the spinner's listener.
                for (int i = 0; i < accounts.size(); i++) {
                    if (Integer.valueOf(transaction.getAccountId()) == accounts.get(i).getId()) {
                        accountSpinner.setSelection(i);
                        break;

                    }
                }
            }
        }

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        newCategoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newCategoryDialog();
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Nothing is written unless every check in validateData passes.
                if (validateData()) {
                    dbHelper = new DBHelper(getActivity());

                    Transaction transaction = new Transaction();
                    transaction.setDate(dateTextView.getText().toString());
                    transaction.setOutward(amountEditText.getText().toString());
                    // The outward form always stores inward as "0". FragmentMonthlyTransaction
                    // uses that value to route later edits back to this form.
                    transaction.setInward("0");
                    transaction.setDescription(descriptionEditText.getText().toString());
                    transaction.setCategoryId(categoryId);
                    transaction.setAccountId(accountId);
                    if (getArguments() != null && "EDIT".equalsIgnoreCase(getArguments().getString("from"))) {
                        // Reuses the id of the transaction passed in the arguments, so the update
                        // targets the same stored row instead of adding a new one.
                        transaction.setId(((Transaction) getArguments().getSerializable("transaction")).getId());
                        dbHelper.updateTransaction(transaction);
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(requireActivity());
                        }
                        AppUtil.logFirebaseEvent("RECORD_UPDATE", descriptionEditText.getText().toString(), getActivity());
                    } else {
                        // In create mode no interstitial is shown. Only the update branch and
                        // deletion show one.
                        dbHelper.insertTransaction(transaction);
                        AppUtil.logFirebaseEvent("OUTWARD", descriptionEditText.getText().toString(), getActivity());
                    }

                    // Resets the inputs and the category sentinel before leaving, so the form does
                    // not keep the saved values.
                    amountEditText.setText("");
                    descriptionEditText.setText("");
                    categoryId = "-1";
                    categoryTextView.setText(getString(R.string.select_category));
                    categoryImageView.setImageResource(R.drawable.ic_add_icon);
                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                    PrefHelper.getInstance(getActivity()).setDataChanged(true);
                    getFragmentManager().popBackStack();


                }
            }
        });
    }

    /**
     * Builds a custom dialog with a name field, an Income/Expense radio choice and an icon picker.
     * The category is inserted only after all three inputs pass validation.
     */
    public void newCategoryDialog() {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());

        View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog_box_category, null);
        EditText editText = promptView.findViewById(R.id.userInputDialog);
        editText.setHint(getString(R.string.enter_category_name));
        ((TextView) promptView.findViewById(R.id.dialogTitle)).setText(getString(R.string.new_category));

        RadioGroup radioTypeGroup = promptView.findViewById(R.id.radioGroupCategoryType);
        RadioButton radioIncome = promptView.findViewById(R.id.radioIncome);
        RadioButton radioExpense = promptView.findViewById(R.id.radioExpense);
        selectedIconView = promptView.findViewById(R.id.selectedIcon);
        Button btnSelectIcon = promptView.findViewById(R.id.selectIconButton);
        // Forces an icon choice for this dialog, even if an icon was picked in an earlier one.
        selectedIconId = -1;

        btnSelectIcon.setOnClickListener(v -> {
            IconPickerBottomSheet bottomSheet = new IconPickerBottomSheet(requireActivity(), (resId, resName) -> {
                selectedIconId = resId;
                selectedIconName = resName;
                selectedIconView.setImageResource(resId);
            });
            bottomSheet.show();
        });


        alertDialogBuilder.setView(promptView);
        // The listener is null here because a builder-supplied listener would close the dialog on
        // every click. The real handler is attached to the button after show, so a failed check
        // leaves the dialog open.
        alertDialogBuilder.setPositiveButton(getString(R.string.save_new_category), null);
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());

        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Override positiveButton click after show
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            String inputText = editText.getText().toString().trim();

            if (inputText.isEmpty()) {
                Toast.makeText(getActivity(), "Please enter category name", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!radioIncome.isChecked() && !radioExpense.isChecked()) {
                Toast.makeText(getActivity(), "Please select Income or Expense type", Toast.LENGTH_SHORT).show();
                return;
            }

            if (selectedIconId == -1) {
                Toast.makeText(getActivity(), "Please select an icon", Toast.LENGTH_SHORT).show();
                return;
            }


            dbHelper = new DBHelper(getActivity());
            Category category = new Category();
            category.setName(inputText);
            // Either type can be created here, but this form only lists Expense categories, so a
            // new Income category will not appear in its picker.
            category.setType(radioIncome.isChecked() ? "Income" : "Expense");
            category.setIcon(selectedIconId);
            category.setIconName(selectedIconName);
            dbHelper.insertCategory(category);

            // Dismiss after validation
            alertDialog.dismiss();

            // Reloads the Expense categories so the selection dialog includes the new one, and
            // attaches the picker's click listener in case none existed when the form opened.
            setDataToSpinnerCategory(); // refresh your list
        });


    }


    /**
     * The delete menu is inflated only in edit mode, so action_delete only appears when a
     * transaction was passed in.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getArguments() != null && "EDIT".equalsIgnoreCase(getArguments().getString("from")))
            inflater.inflate(R.menu.inward_fragment_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.outward_fragment, container, false);
        initViews();
        initAds();
        initialiseInterstitialAd();
        // Required for the framework to call onCreateOptionsMenu and onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // This item only exists in edit mode, so the arguments and their "transaction" entry are
        // present when it is selected.
        if (item.getItemId() == R.id.action_delete) {
            deleteTransaction(String.valueOf(((Transaction) getArguments().getSerializable("transaction")).getId()));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no accounts, a non-cancelable alert is shown and no adapter or listener is set, so
     * accountId stays null. Otherwise the spinner shows account names, defaults to the stored
     * current saving account, and writes accountId on each selection.
     */
    public void setDataToAccountSpinner() {
        DBHelper dbHelper = new DBHelper(getActivity());
        accounts = dbHelper.fetchAccount();
        if (accounts.isEmpty()) {
            showNoAccountAlert();
        } else {
            ArrayAdapter<Account> adapter =
                    new ArrayAdapter<Account>(
                            getActivity(),
                            android.R.layout.simple_list_item_1,
                            accounts) {

                        // Sets the font and takes the text from Account.getName rather than the
                        // default text the adapter would give each row.
                        @Override
                        @NonNull
                        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = view.findViewById(android.R.id.text1);
                            tv.setTypeface(ResourcesCompat.getFont(requireActivity(), R.font.roboto_regular));
                            tv.setText(accounts.get(position).getName());
                            return view;
                        }

                        @Override
                        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                            // Builds drop-down rows with super.getView, so they use the same
                            // simple_list_item_1 layout, font and name as the closed spinner.
                            View view = super.getView(position, convertView, parent);
                            TextView tv = view.findViewById(android.R.id.text1);
                            tv.setTypeface(ResourcesCompat.getFont(requireActivity(), R.font.roboto_regular));
                            tv.setText(accounts.get(position).getName());
                            return view;
                        }
                    };
            accountSpinner.setAdapter(adapter);
            // Account ids are compared as strings with the stored value, and the first match is
            // selected. If nothing matches, the spinner keeps its first item.
            if (!PrefHelper.getInstance(getActivity()).getCurrentSavingAccount().equalsIgnoreCase("")) {
                for (int i = 0; i < accounts.size(); i++) {
                    Account account = accounts.get(i);
                    if (String.valueOf(account.getId()).equalsIgnoreCase(PrefHelper.getInstance(getActivity()).getCurrentSavingAccount())) {
                        accountSpinner.setSelection(i);
                        break;
                    }
                }

            }


            accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {

                    Account account = (Account) parent.getItemAtPosition(position);
                    accountId = String.valueOf(account.getId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {


                }
            });
        }
    }

    /**
     * Replaces the categories field with Expense categories only. Both the selection dialog and
     * the edit-mode lookup read this list.
     */
    public void setDataToList() {
        DBHelper dbHelper = new DBHelper(getActivity());
        categories = dbHelper.fetchCategoriesByType("Expense");
    }


    /**
     * The click listener is attached only when at least one Expense category exists. Until then,
     * tapping the category area does nothing, and newCategoryDialog calls this method again after
     * an insert.
     */
    public void setDataToSpinnerCategory() {

        setDataToList();
        if (!categories.isEmpty()) {
            categoryLayout.setOnClickListener(view -> showCategorySelectionDialog());
        }
    }


    /**
     * The picker opens on today's date. monthOfYear is zero-based, so 1 is added. For example,
     * dayOfMonth 5 with monthOfYear 2 gives "5/3/" followed by the year, with no zero padding.
     */
    public void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                dateTextView.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the Create button, which replaces
     * this screen with AccountFragment.
     */
    public void showNoAccountAlert() {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        alert.setTitle(getString(R.string.add_account_alert_title));
        alert.setMessage(getString(R.string.add_account_alert_message));
        alert.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).replaceGivenFragment(new AccountFragment());

            }
        });
        Dialog dialog = alert.create();
        dialog.setCancelable(false);
        dialog.show();

    }
}
