/*
 * Shows a fixed set of drawable icons in a three-column grid inside a dialog and reports the one
 * tapped. The constructor builds the icon list once. onCreate inflates the layout and attaches an
 * inner adapter over that same list. A tap passes the drawable id and its resource entry name to
 * the listener and then closes the dialog.
 */
package com.velvomex.hisabkitab.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvomex.hisabkitab.R;

import java.util.ArrayList;
import java.util.List;

public class IconPickerBottomSheet extends Dialog {
    /**
     * Drawable resource ids in display order, shared by the dialog and its adapter.
     */
    private List<Integer> iconList;
    private Context context;

    private IconPickerListener iconPickerListener;

    public interface IconPickerListener {
        void onIconSelected(int iconResId, String iconName);
    }

    public IconPickerBottomSheet(@NonNull Context context, IconPickerListener iconPickerListener) {
        super(context);
        this.context = context;
        this.iconPickerListener = iconPickerListener;

        iconList = getIconList();
    }


    /**
     * List order is grid order: the 46 entries fill three columns as 15 full rows and a last row
     * holding one icon.
     */
    private List<Integer> getIconList() {
        List<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_fuel);
        iconList.add(R.drawable.ic_clothes);
        iconList.add(R.drawable.ic_drinks);
        iconList.add(R.drawable.ic_food);
        iconList.add(R.drawable.ic_hospital);
        iconList.add(R.drawable.ic_movie);
        iconList.add(R.drawable.ic_education);
        iconList.add(R.drawable.ic_salary);
        iconList.add(R.drawable.ic_credit_card);
        iconList.add(R.drawable.ic_investment);
        iconList.add(R.drawable.ic_business);
        iconList.add(R.drawable.ic_freelancing);
        iconList.add(R.drawable.ic_rent);
        iconList.add(R.drawable.ic_internet);
        iconList.add(R.drawable.ic_maid_salary);
        iconList.add(R.drawable.ic_electricity);
        iconList.add(R.drawable.ic_beauty_hair_cut);
        iconList.add(R.drawable.ic_flight);
        iconList.add(R.drawable.ic_metro);
        iconList.add(R.drawable.ic_transport);
        iconList.add(R.drawable.ic_burger);
        iconList.add(R.drawable.ic_coffee);
        iconList.add(R.drawable.ic_plant);
        iconList.add(R.drawable.ic_mobile);
        iconList.add(R.drawable.ic_laptop);
        iconList.add(R.drawable.ic_gas_cylinder);
        iconList.add(R.drawable.ic_street_cart);
        iconList.add(R.drawable.ic_gym);
        iconList.add(R.drawable.ic_netflix);
        iconList.add(R.drawable.ic_cat);
        iconList.add(R.drawable.ic_dog);
        iconList.add(R.drawable.ic_repair);
        iconList.add(R.drawable.ic_laundry);
        iconList.add(R.drawable.ic_metro);
        iconList.add(R.drawable.ic_medicine);
        iconList.add(R.drawable.ic_shoes);
        iconList.add(R.drawable.ic_shopping);
        iconList.add(R.drawable.ic_dining);
        iconList.add(R.drawable.ic_donation);
        iconList.add(R.drawable.ic_child);
        iconList.add(R.drawable.ic_bikecycle);
        iconList.add(R.drawable.ic_motorcycle);
        iconList.add(R.drawable.ic_christmas);
        iconList.add(R.drawable.ic_fruits);
        iconList.add(R.drawable.ic_toiletries);
        iconList.add(R.drawable.ic_parking_meter);
        return iconList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove the title bar

        setContentView(R.layout.icon_picker_bottom_sheet);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewIcons);
        // The column count is the second argument; changing it reflows the same list, for example
        // four columns give 11 full rows and one row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3)); // 3 columns

        IconAdapter adapter = new IconAdapter(iconList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Non-static inner class so each row can reach the dialog's listener, context, iconList and
     * dismiss.
     */
    private class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {

        private List<Integer> icons;

        public IconAdapter(List<Integer> icons) {
            this.icons = icons;
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_item, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(IconViewHolder holder, int position) {
            holder.imageView.setImageResource(icons.get(position));

            // A tap with no listener set does nothing and leaves the dialog open; the callback and
            // dismiss happen only together.
            holder.imageView.setOnClickListener(v -> {
                if (iconPickerListener != null) {
                    // getResourceEntryName gives the bare name of the id, so tapping the
                    // R.drawable.ic_fuel cell passes "ic_fuel"; it reads iconList, the same list
                    // the adapter holds as icons.
                    iconPickerListener.onIconSelected(icons.get(position), context.getResources().getResourceEntryName(iconList.get(position)));
                    // Dismissing after the callback means the listener runs while the dialog is
                    // still showing.
                    dismiss(); // Close the dialog after selection
                }
            });
        }

        @Override
        public int getItemCount() {
            return icons.size();
        }

        class IconViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            IconViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iconImage);
            }
        }
    }
}
