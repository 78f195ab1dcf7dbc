/*
 * Builds the screen for entering a new income entry or editing an existing one. onCreateView
 * inflates the layout, then initViews loads the accounts and the Income categories, fills the
 * fields from a Transaction argument when "from" is "EDIT", and wires the date, new-category and
 * save handlers. Saving validates the form, writes the transaction through DBHelper as an insert
 * or an update with outward fixed at "0", flags the data as changed in PrefHelper, and pops the
 * back stack. The fields mcategoryId and mAccountId carry the current selection between the
 * category dialog, the account spinner, validation and save, with "-1" and null meaning nothing is
 * chosen. A banner ad loads when the view is created, and a loaded interstitial is shown after an
 * update or a delete.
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
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Arguments are optional, but when "from" equals "EDIT" in any case, a Serializable Transaction
 * under "transaction" must also be present: initViews, the save handler and the delete menu item
 * all cast and read it directly.
 */
public class FragmentInward extends Fragment {

    private Spinner spinnerAccount;
    private Button btnSave;
    private EditText edtAmount, edtDescription;
    private DBHelper dbHelper;
    private ArrayList<Account> listofAccount;
    private View fragmentview;
    private TextView txtInwardHeader, txtNewCategory;
    private ArrayList<Category> listofCategory;
    private TextView txtDatePicker;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private LinearLayout categoryLayout;
    private TextView categoryTextView;
    private ImageView categoryImageView;
    private ImageView selectedIconView;
    /**
     * "-1" means no category is picked. validateData blocks saving while it holds this value, and
     * the save handler puts it back after each write.
     */
    private String mcategoryId = "-1";
    /**
     * Stays null while there are no accounts. It is set either by the stored-account preselection
     * in setDataToSpinner or by the spinner's onItemSelected callback.
     */
    private String mAccountId;
    /**
     * Reset to -1 every time the new-category dialog opens. The icon picker callback replaces it
     * with a drawable resource id, and the dialog's save check reads it.
     */
    private int selectedIconId = 0;
    /**
     * Not reset when the dialog opens. It is only saved after the -1 check passes, and by then the
     * picker has overwritten it in the same dialog.
     */
    private String selectedIconName = "ic_add_icon";

    /**
     * Asks for confirmation before deleting. Yes removes the row by id, shows the interstitial
     * only if one has finished loading, and leaves the screen. No closes the dialog and changes
     * nothing.
     */
    private void deleteTransaction(String transactionId) {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.delete_entry))
                .setMessage(getString(R.string.delete_entry_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Uses a fresh local DBHelper, so this works even if the save handler
                        // never created the field's instance.
                        DBHelper dbHelper = new DBHelper(getActivity());
                        dbHelper.deleteTransaction(transactionId);
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(requireActivity());
                        }
                        getFragmentManager().popBackStack();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Linear search by numeric id that returns null when nothing matches. This happens when the id
     * is missing from the Income-only list passed in from initViews.
     */
    private Category getCategoryById(List<Category> categories, int categoryId) {
        for (Category category : categories) {
            if (category.getId()==categoryId) {
                return category;
            }
        }
        return null;
    }

    /**
     * The completion callback is empty, so the banner request goes out right away and does not
     * wait for initialisation. fragmentview must already be inflated for the findViewById lookup.
     */
    private void initAds() {
        MobileAds.initialize(requireActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });
        mAdView = fragmentview.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Loads an interstitial asynchronously. mInterstitialAd stays null until onAdLoaded runs, so
     * an update or delete made before then shows no ad. A failed load also leaves it null.
     */
    private void initialiseInterstitialAd() {
        MobileAds.initialize(requireActivity());

        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        InterstitialAd.load(requireActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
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
     * The dialog gets the current listofCategory, and its callback sends the pick to
     * showSelectedCategory. This method is only reachable from the categoryLayout click listener,
     * which exists only while the list is non-empty.
     */
    private void showCategorySelectionDialog() {
        CategorySelectionDialogFragment dialogFragment = new CategorySelectionDialogFragment(
                listofCategory, selectedCategory -> showSelectedCategory(selectedCategory)
        );
        dialogFragment.show(getParentFragmentManager(), "CategorySelectionDialog");
    }

    /**
     * Updates the label, the icon and mcategoryId together. validateData and the save handler read
     * only mcategoryId, so the visible choice and the stored id stay in step.
     */
    private void showSelectedCategory(Category selectedCategory) {
        categoryTextView.setText(selectedCategory.getName());
        categoryImageView.setImageResource(selectedCategory.getIconResource(requireActivity()));
        mcategoryId = String.valueOf(selectedCategory.getId());
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with a toast. The date text
     * must contain "/" (the picker writes d/m/year), the amount must be non-empty, and the
     * description needs at least two characters ("a" fails, "ab" passes). The category must not be
     * "-1", and an account must exist.
     */
    private boolean validateData() {
        if (!txtDatePicker.getText().toString().contains("/")) {
            Toast.makeText(getActivity(), getString(R.string.enter_date), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edtAmount.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.enter_amount), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edtDescription.getText().toString().length() < 2) {
            Toast.makeText(getActivity(), getString(R.string.enter_description), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mcategoryId.equalsIgnoreCase("-1")) {
            Toast.makeText(getActivity(), getString(R.string.select_category), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mAccountId == null) {
            Toast.makeText(getActivity(), "Please Create Account First", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The account and category lists must be loaded before the edit branch, because that branch
     * searches listofAccount and listofCategory to restore the saved selections.
     */
    public void initViews() {
        txtDatePicker = fragmentview.findViewById(R.id.txtDatePicker);
        txtInwardHeader = fragmentview.findViewById(R.id.txt_inward_header);
        edtAmount = fragmentview.findViewById(R.id.txt_amount);
        edtDescription = fragmentview.findViewById(R.id.edt_description);
        spinnerAccount = fragmentview.findViewById(R.id.spinneraccount);
        btnSave = fragmentview.findViewById(R.id.btnsave);
        txtNewCategory = fragmentview.findViewById(R.id.txt_new_category);
        categoryLayout = fragmentview.findViewById(R.id.categoryLayout);
        categoryTextView = fragmentview.findViewById(R.id.txt_selected_category);
        categoryImageView = fragmentview.findViewById(R.id.img_category_icon);

        //populate the Account spinner and Category list before supplying data to the Fields
        setDataToSpinner();
        setDataToSpinnerCategory();

        if (getArguments() != null) {
            // containsKey is checked before getString, and the value is compared ignoring case, so
            // "edit" also opens edit mode.
            if (getArguments().containsKey("from") && getArguments().getString("from").equalsIgnoreCase("EDIT")) {
                txtInwardHeader.setText(R.string.edit_entry);
                btnSave.setText("Update");
                Transaction transaction = (Transaction) getArguments().getSerializable("transaction");

                edtAmount.setText(transaction.getInward());
                edtDescription.setText(transaction.getDescription());
                txtDatePicker.setText(transaction.getDate());
                // The category id is stored as a String and parsed here. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                Category category = getCategoryById(listofCategory,Integer.valueOf(transaction.getCategoryId()));
                // When the category is not in the Income list, the selector keeps its default text
                // and mcategoryId stays "-1", so the user must pick a category again before
                // updating.
                if(category != null) {
                    categoryTextView.setText(category.getName());
                    categoryImageView.setImageResource(category.getIconResource(requireActivity()));
                    mcategoryId = String.valueOf(category.getId());
                }

                // Moves the spinner to the saved account's row. mAccountId follows through the
                // onItemSelected listener already attached in setDataToSpinner. If no row matches,
                // the preselection from setDataToSpinner stays.
                for (int i = 0; i < listofAccount.size(); i++) {
                    if (Integer.valueOf(transaction.getAccountId()) == listofAccount.get(i).getId()) {
                        spinnerAccount.setSelection(i);
                        break;
                    }
                }

            }
        }

        txtDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatepicker();
            }
        });

        txtNewCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCategoryDialog(); // dialog box to add category

            }
        });

        // On valid input this builds a new Transaction from the form and the two selection fields,
        // then either updates or inserts it.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateData()) {
                    dbHelper = new DBHelper(getActivity());
                    Transaction mtransaction = new Transaction();
                    mtransaction.setDate(txtDatePicker.getText().toString());
                    mtransaction.setInward(edtAmount.getText().toString());
                    // This screen records income only, so the outward side is always written as
                    // "0".
                    mtransaction.setOutward("0");
                    mtransaction.setDescription(edtDescription.getText().toString());
                    mtransaction.setCategoryId(mcategoryId);
                    mtransaction.setAccountId(mAccountId);
                    if (getArguments() != null && "EDIT".equalsIgnoreCase(getArguments().getString("from"))) {
                        // Copying the id of the argument transaction makes updateTransaction
                        // target the existing row instead of adding a new one.
                        mtransaction.setId((((Transaction) getArguments().getSerializable("transaction")).getId()));
                        dbHelper.updateTransaction(mtransaction);
                        // The interstitial is shown only on the update path. Inserts never show
                        // it.
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(requireActivity());
                        }

                        AppUtil.logFirebaseEvent("RECORD_UPDATE",edtDescription.getText().toString(),getActivity());
                    } else {
                        dbHelper.insertTransaction(mtransaction);
                        AppUtil.logFirebaseEvent("INWARD",edtDescription.getText().toString(),getActivity());
                    }

                    // Clears the form and resets the category to its "-1" state before leaving the
                    // screen.
                    edtAmount.setText("");
                    edtDescription.setText("");
                    mcategoryId = "-1";
                    categoryTextView.setText(getString(R.string.select_category));
                    categoryImageView.setImageResource(R.drawable.ic_add_icon);
                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();

                    //mark in the preferences that the stored data has changed
                    PrefHelper.getInstance(getActivity()).setDataChanged(true);
                    // Returns to the previous back-stack entry after both insert and update.
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Collects a name, an Income or Expense type and an icon for a new category. The positive
     * button is rewired after show(), so a failed check leaves the dialog open.
     */
    public void newCategoryDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog_box_category, null);
        final EditText userInputDialogEditText = promptView.findViewById(R.id.userInputDialog);
        userInputDialogEditText.setHint(getString(R.string.enter_category_name));
        TextView dialogTitle = promptView.findViewById(R.id.dialogTitle);
        dialogTitle.setText(getString(R.string.new_category));
        RadioGroup radioGroupCategoryType = promptView.findViewById(R.id.radioGroupCategoryType);
        RadioButton radioIncome = promptView.findViewById(R.id.radioIncome);
        RadioButton radioExpense = promptView.findViewById(R.id.radioExpense);
        selectedIconView = promptView.findViewById(R.id.selectedIcon);
        Button selectIconButton = promptView.findViewById(R.id.selectIconButton);
        // no icon chosen yet
        selectedIconId = -1;
        // The picker callback stores both the resource id and the name, and previews the icon in
        // the dialog.
        selectIconButton.setOnClickListener(v -> {
            IconPickerBottomSheet iconPickerBottomSheet = new IconPickerBottomSheet(
                    requireActivity(), (iconResId, iconName) -> {
                        selectedIconId = iconResId;
                        selectedIconName = iconName;
                        selectedIconView.setImageResource(iconResId);
                    }
            );
            iconPickerBottomSheet.show();
        });

        alertDialogBuilder.setView(promptView);

        // A null listener here is replaced below. A listener passed to the builder would close the
        // dialog on every click, even when validation fails.
        alertDialogBuilder.setPositiveButton(getString(R.string.save_new_category), null);

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        androidx.appcompat.app.AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
        // getButton returns the button only after show() has created the dialog, so this must come
        // after alertD.show().
        Button addTxButton = alertD.getButton(DialogInterface.BUTTON_POSITIVE);
        addTxButton.setOnClickListener(v -> {
            String categoryName = userInputDialogEditText.getText().toString().trim();
            if (categoryName.isEmpty()) {
                Toast.makeText(getActivity(), "Please enter category name", Toast.LENGTH_SHORT).show();
                return;
            }
            // Neither radio button may be preselected, so an explicit choice is required.
            if (!radioIncome.isChecked() && !radioExpense.isChecked()) {
                Toast.makeText(getActivity(), "Please select Income or Expense type", Toast.LENGTH_SHORT).show();
                return;
            }
            if (selectedIconId == -1) {
                Toast.makeText(getActivity(), "Please select an icon", Toast.LENGTH_SHORT).show();
                return;
            }
            dbHelper = new DBHelper(getActivity());
            Category cat = new Category();
            cat.setName(categoryName);
            // A new category shows up in this screen's list only when it is Income, because
            // setDataToSpinnerCategory fetches Income categories only.
            cat.setType(radioIncome.isChecked()?"Income":"Expense");
            cat.setIcon(selectedIconId);
            cat.setIconName(selectedIconName);
            // The dialog is dismissed only after a successful insert. Every failed check above
            // returns early and keeps it open.
            dbHelper.insertCategory(cat);
            alertD.dismiss();
            // Reloads listofCategory and attaches the category click listener, which is missing
            // when the screen opened with no Income categories.
            setDataToSpinnerCategory();
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getArguments() != null) {
            if ("EDIT".equalsIgnoreCase(getArguments().getString("from"))) {
                inflater.inflate(R.menu.inward_fragment_menu, menu);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // fragmentview must be inflated before initViews and initAds, since both look up views in
        // it.
        fragmentview = inflater.inflate(R.layout.inward_fragment, container, false);
        // The order matters: initViews needs the inflated view, and initAds looks up the banner in
        // the same view.
        initViews();
        initAds();
        initialiseInterstitialAd();

        // Without this call, onCreateOptionsMenu is never invoked and the edit-mode delete item
        // would not appear.
        setHasOptionsMenu(true);
        return fragmentview;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Reached only from the edit-mode menu, so the "transaction" argument is present here.
        if (item.getItemId() == R.id.action_delete) {
            deleteTransaction(String.valueOf((((Transaction) getArguments().getSerializable("transaction")).getId())));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces listofCategory with a fresh query of Income categories on each call, so the
     * selector sees categories added since the last load.
     */
    public void setDataToList() {
        DBHelper dbHelper = new DBHelper(getActivity());
        listofCategory = dbHelper.fetchCategoriesByType("Income");
    }

    /**
     * With no accounts, this shows the blocking alert and attaches no adapter, leaving mAccountId
     * null so validateData refuses to save. Otherwise it fills the spinner and keeps mAccountId in
     * sync with the selection.
     */
    public void setDataToSpinner() {
        DBHelper dbHelper = new DBHelper(getActivity());
        listofAccount = dbHelper.fetchAccount();

        if (listofAccount.isEmpty()) {
            showNoAccountAlert();
        } else {
            // Both overrides build their view from super.getView, so the dropdown rows use the
            // same simple_list_item_1 layout as the closed spinner. Each row shows the account
            // name in the Roboto font.
            ArrayAdapter dataAdapter = new ArrayAdapter<Account>(getActivity(), android.R.layout.simple_list_item_1, listofAccount) {
                @Override
                public View getDropDownView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
                    final View view = super.getView(position, convertView, parent);
                    final TextView textView = view.findViewById(android.R.id.text1);
                    textView.setTypeface(ResourcesCompat.getFont(requireActivity(), R.font.roboto_regular));
                    textView.setText(listofAccount.get(position).getName());
                    return view;
                }

                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    final View view = super.getView(position, convertView, parent);
                    final TextView textView = view.findViewById(android.R.id.text1);
                    textView.setTypeface(ResourcesCompat.getFont(requireActivity(), R.font.roboto_regular));
                    textView.setText(listofAccount.get(position).getName());
                    return view;
                }
            };

            spinnerAccount.setAdapter(dataAdapter);

            // An empty preference string means no current account is stored, so the spinner keeps
            // its first row. The stored value is compared with each account id as text.
            if (!PrefHelper.getInstance(getActivity()).getCurrentSavingAccount().equalsIgnoreCase("")) {
                for (int i = 0; i < listofAccount.size(); i++) {
                    if (String.valueOf(listofAccount.get(i).getId()).equalsIgnoreCase(PrefHelper.getInstance(getActivity()).getCurrentSavingAccount())) {
                        spinnerAccount.setSelection(i);
                        // Set directly as well, so the id is valid before the spinner's listener
                        // first fires.
                        mAccountId = String.valueOf(listofAccount.get(i).getId());
                        break;
                    }
                }
            }

            // Each change of spinner row, whether by the user or by setSelection, rewrites
            // mAccountId from the selected Account.
            spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    Account account = (Account) parent.getItemAtPosition(position);
                    mAccountId = String.valueOf(account.getId());
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * Only Income categories are offered. The selector opens only once at least one exists; the
     * new-category dialog calls this again after saving.
     */
    public void setDataToSpinnerCategory() {
        setDataToList();

        // setOnClickListener replaces any earlier listener, so repeated calls after adding
        // categories do not stack handlers.
        if(!listofCategory.isEmpty()){
            categoryLayout.setOnClickListener(view -> {
                showCategorySelectionDialog();
            });
        }
    }

    /**
     * Opens the picker at today's date. On confirm it writes the date as day/month/year without
     * zero padding, for example day 5 of month index 2 gives "5/3/" followed by the year.
     */
    public void showDatepicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months start at 0, so one is added to store the calendar month
                // number.
                txtDatePicker.setText((dayOfMonth) + "/" +
                        (monthOfYear + 1) + "/" + year);
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    // Ask the user to create an account and navigate to the Account page
    public void showNoAccountAlert() {
        // The dialog is not cancelable, so Create is its only button and the only way out. The
        // click casts the host activity to MainActivity to open AccountFragment.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        builder.setTitle(getString(R.string.add_account_alert_title));
        builder.setMessage(getString(R.string.add_account_alert_message));

        builder.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).replaceGivenFragment(new AccountFragment());

            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
