/*
 * Shows categories as one list: an Income heading, then its categories, then an Expense heading,
 * then its categories. The backing list mixes String entries, drawn as headings, with Category
 * entries, drawn as rows. Tapping a row opens the edit dialog in renameCategory, and a long press
 * asks whether to delete it. Both paths write through DBHelper and then call updateAdapterData,
 * which rebuilds the whole list from the database instead of changing the entries on screen.
 */
package com.velvomex.hisabkitab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.customview.IconPickerBottomSheet;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.entitiy.Category;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategory extends BaseAdapter {

    private Context mContext;
    /**
     * Holds String headings and Category objects in display order; getView chooses a layout from
     * the runtime type of each entry.
     */
    private ArrayList<Object> mListOfCategory;

    public AdapterCategory(Context mContext, ArrayList<Object> categories) {
        this.mContext = mContext;
        this.mListOfCategory = categories;
    }

    @Override
    public int getCount() {
        return mListOfCategory.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = mListOfCategory.get(position);

        // A new view is inflated for every row, heading or category, because the two use different
        // layouts and convertView could hold either kind.
        if (item instanceof String) {
            // Inflate and bind the heading layout
            View headerView = View.inflate(mContext, R.layout.list_item_category_header, null);
            TextView header = headerView.findViewById(R.id.txt_category_header);
            header.setText((String) item);
            return headerView;
        } else if (item instanceof Category) {
            // Inflate and bind the category layout
            convertView = View.inflate(mContext, R.layout.list_item_category, null);

            TextView title = convertView.findViewById(R.id.txt_category_name);
            ImageView icon = convertView.findViewById(R.id.img_category_icon);

            Category category = (Category) item;
            title.setText(category.getName());
            icon.setImageResource(category.getIconResource(mContext));

            // Both handlers capture this row's Category, so the dialogs act on the entry bound at
            // this position.
            convertView.setOnClickListener(v -> renameCategory(category));
            convertView.setOnLongClickListener(v -> {
                showDeleteCategoryDialog(mContext, category.getId(), category.getName());
                return true;
            });
        }

        return convertView;
    }



    /**
     * Rename the selected category
     */
    private void renameCategory(Category category) {
        // Dialog for editing name, type and icon. A picked icon is held in pickedIcon and
        // pickedIconName until Update is pressed, so Cancel leaves the category object as it was.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);

        // Inflate the custom view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.custom_dialog_box_category, null);

        // Initialize views from the inflated layout
        EditText editText = dialogView.findViewById(R.id.userInputDialog);
        editText.setText(category.getName());

        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        dialogTitle.setText(mContext.getString(R.string.rename_category));

        RadioGroup radioGroupCategoryType = dialogView.findViewById(R.id.radioGroupCategoryType);
        RadioButton radioIncome = dialogView.findViewById(R.id.radioIncome);
        RadioButton radioExpense = dialogView.findViewById(R.id.radioExpense);
        ImageView selectedIcon = dialogView.findViewById(R.id.selectedIcon);
        Button selectIconButton = dialogView.findViewById(R.id.selectIconButton);
        // One-element arrays let the icon picker callback below replace the choice while the
        // variables stay effectively final; both start with the category's current icon, so
        // pressing Update without a new pick keeps that icon.
        int[] pickedIcon = {category.getIcon()};
        String[] pickedIconName = {category.getIconName()};

        // prefill selected icon
        if (category.getIcon() != 0)
            selectedIcon.setImageResource(category.getIconResource(mContext));

        // Pre-select the radio button based on category type
        if (category.getType().equalsIgnoreCase("Income")) {
            radioIncome.setChecked(true);
        } else {
            // Any type other than Income, ignoring case, preselects Expense.
            radioExpense.setChecked(true);
        }

        selectIconButton.setOnClickListener(v -> {
            // The bottom sheet changes only pickedIcon, pickedIconName and the preview; nothing is
            // saved before Update.
            IconPickerBottomSheet bottomSheet = new IconPickerBottomSheet(mContext, new IconPickerBottomSheet.IconPickerListener() {
                @Override
                public void onIconSelected(int iconResId, String iconName) {
                    pickedIcon[0] = iconResId;
                    pickedIconName[0] = iconName;
                    selectedIcon.setImageResource(iconResId);
                }
            });
            bottomSheet.show();
        });

        // Set the custom view to the builder
        builder.setView(dialogView);

        // Set button actions
        builder.setPositiveButton(mContext.getString(R.string.update_category), (dialog, which) -> {
            String enteredText = editText.getText().toString().trim();
            // The type is Income only when that button is checked and Expense in every other case.
            String selectedCategoryType = radioIncome.isChecked() ? "Income" : "Expense";

            // A name that is empty after trimming, such as three spaces, shows a toast and skips
            // the database update.
            if (enteredText.isEmpty()) {
                Toast.makeText(mContext, mContext.getString(R.string.enter_category_name), Toast.LENGTH_SHORT).show();
                return; // Don't proceed if input is empty
            }

            DBHelper dbHelper = new DBHelper(mContext);
            // The edits go into a new Category with the same id, so the object in the list is
            // unchanged until updateAdapterData reloads from the database.
            Category updatedCategory = new Category();
            updatedCategory.setId(category.getId());
            updatedCategory.setName(enteredText);
            updatedCategory.setType(selectedCategoryType);
            updatedCategory.setIcon(pickedIcon[0]);
            updatedCategory.setIconName(pickedIconName[0]);
            dbHelper.updateCategory(updatedCategory);

            dialog.dismiss();
            // Reloading puts a renamed row, or one whose type changed, under the right heading.
            updateAdapterData();
        });

        builder.setNegativeButton(mContext.getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        // Show the AlertDialog
        builder.show();
    }

    /**
     * Show dialog to confirm delete category
     */
    private void showDeleteCategoryDialog(Context context, int categoryId, String categoryName) {
        // Only Yes writes to the database; the message names the category so the user can see
        // which one will be removed.
        new AlertDialog.Builder(context).setTitle("Delete Category")
                .setMessage("Deleting this category will also delete all transactions related to '" + categoryName + "'. Are you sure?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    DBHelper dbHelper = new DBHelper(mContext);
                    dbHelper.deleteCategory(categoryId);
                    // The list is reloaded from the database instead of having one entry removed,
                    // so the headings and positions stay consistent.
                    updateAdapterData();
                    Toast.makeText(context, "Category and related transactions deleted", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show();
    }

    // Method to update the adapter's data
    public void updateAdapterData() {
        DBHelper dbHelper = new DBHelper(mContext);

        ArrayList<Category> allCategories = dbHelper.fetchCategory();

        List<Category> incomeList = new ArrayList<>();
        List<Category> expenseList = new ArrayList<>();


        // Separate categories by type
        for (Category category : allCategories) {
            // Type matching ignores case; a category whose type is neither Income nor Expense is
            // left out of the list.
            if ("Income".equalsIgnoreCase(category.getType())) {
                incomeList.add(category);
            } else if ("Expense".equalsIgnoreCase(category.getType())) {
                expenseList.add(category);
            }
        }

        // Combine all lists into a single list with headers
        ArrayList<Object> listOfCategory = new ArrayList<>();
        // Both headings are added even when their group is empty. For example, Salary (Income)
        // with Food and Rent (Expense) gives [Income, Salary, Expense, Food, Rent].
        listOfCategory.add("Income");
        listOfCategory.addAll(incomeList);

        listOfCategory.add("Expense");
        listOfCategory.addAll(expenseList);

        // Replacing the reference, instead of clearing the old list, leaves the list passed to the
        // constructor as it was.
        mListOfCategory = listOfCategory; // Replace the old list with the new one
        notifyDataSetChanged(); // Notify adapter of changes
    }
}
