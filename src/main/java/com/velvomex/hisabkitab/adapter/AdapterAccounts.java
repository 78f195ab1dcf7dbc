package com.velvomex.hisabkitab.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.database.DBHelper;
import com.velvomex.hisabkitab.database.PrefHelper;
import com.velvomex.hisabkitab.entitiy.Account;

import java.util.ArrayList;

/**
 * List adapter for accounts. A row is checked when it is selectedPosition or when its id equals
 * the current saving account saved in PrefHelper.
 */
public class AdapterAccounts extends BaseAdapter {

    Integer selectedPosition = -1;
    private Context context;

    /**
     * List of account which use display on spinner and list view
     */
    private ArrayList<Account> listOfAccount;


    /**
     * With exactly one account, it is selected and saved as the current account at once, so that
     * case needs no tap.
     */
    public AdapterAccounts(Context context, ArrayList<Account> listOfAccount) {
        this.context = context;
        this.listOfAccount = listOfAccount;
        // Select the only account as default account
        if (this.listOfAccount.size() == 1) {
            selectedPosition = 0;
            PrefHelper.getInstance(context).setCurrentSavingAccount(String.valueOf(this.listOfAccount.get(0).getId()));
            PrefHelper.getInstance(context).setCurrentSavingAccountName(this.listOfAccount.get(0).getName());
        }
    }

    @Override
    public int getCount() {
        return listOfAccount.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Rows are recycled through Holder. The checked state and both click listeners are set again
     * on every call, otherwise a reused row would keep the previous account's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View row;
        Holder holder;

        if (convertView == null) {
            // create a new view of my layout and inflate it in the row
            holder = new Holder();
            row = View.inflate(context, R.layout.list_item_account, null);

            // cache view fields into the holder
            holder.accountName = row.findViewById(R.id.txt_account_name);
            holder.deleteIcon = row.findViewById(R.id.img_delete);

            holder.checkBox = row.findViewById(R.id.check_box);

            // associate the holder with the view for later lookup
            row.setTag(holder);
        } else {
            // recycle the already inflated view
            row = convertView;
            // update the items tag
            holder = (Holder) row.getTag();
        }
        holder.accountName.setText(listOfAccount.get(position).getName());
        if(position == selectedPosition){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }

        // An empty saved value means no account is chosen. Otherwise the saved id, compared as
        // text, also checks its row, even when selectedPosition points elsewhere.
        if(!PrefHelper.getInstance(context).getCurrentSavingAccount().equalsIgnoreCase("")){
            if(PrefHelper.getInstance(context).getCurrentSavingAccount().equalsIgnoreCase(String.valueOf(listOfAccount.get(position).getId()))){
                holder.checkBox.setChecked(true);
            }
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both selectedPosition and the preference now name this row, so after the redraw
                // only it stays checked.
                selectedPosition = position;
                PrefHelper.getInstance(context).setCurrentSavingAccount(String.valueOf(listOfAccount.get(position).getId()));
                PrefHelper.getInstance(context).setCurrentSavingAccountName(listOfAccount.get(position).getName());
                notifyDataSetChanged();
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAccount(listOfAccount.get(position).getId(), position);
            }
        });


        return row;
    }

    class Holder {
        TextView accountName;
        CheckBox checkBox;
        ImageView deleteIcon;

    }

    /**
     * Delete account by id
     *
     * @param accountId - id of account
     */
    private void deleteAccount(int accountId, int position) {
        // Nothing changes until Delete is pressed. The database row is removed first, then the
        // list entry at the position captured when the row was bound. A deleted current account
        // is cleared from the preferences, and selectedPosition follows its row.
        new AlertDialog.Builder(context).setTitle("Important Please Read Delete Account").setMessage("\n\nBy deleting account , all entries related to this deleted account will also get delete . \n \nPlease make sure you want to delete this account. Once Account is deleted and all the entries related to this account cannot be recovered.\n\nAre you sure you want to delete this Account?").setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DBHelper dbHelper = new DBHelper(context);
                dbHelper.deleteAccount(accountId);
                listOfAccount.remove(position);
                if (PrefHelper.getInstance(context).getCurrentSavingAccount().equalsIgnoreCase(String.valueOf(accountId))) {
                    PrefHelper.getInstance(context).setCurrentSavingAccount("");
                    PrefHelper.getInstance(context).setCurrentSavingAccountName("");
                }
                selectedPosition = position == selectedPosition ? -1 : position < selectedPosition ? selectedPosition - 1 : selectedPosition;
                notifyDataSetChanged();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).setIcon(android.R.drawable.ic_delete).show();
    }
}
