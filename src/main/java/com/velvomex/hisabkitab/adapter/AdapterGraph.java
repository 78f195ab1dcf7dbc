/*
 * Binds one progress row per category name, showing the amount for that category against a total.
 * Each row looks up its amount in map by name, draws a bar scaled to the total, and prints the
 * category's share as a percentage.
 */
package com.velvomex.hisabkitab.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvomex.hisabkitab.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class AdapterGraph extends RecyclerView.Adapter<AdapterGraph.ViewHolder> {

    private ArrayList<String> categories = new ArrayList<>();
    private Context context;
    private HashMap<String, Float> map;
    private float totalAmount;

    /**
     * Every name in categories must be a key in map, because onBindViewHolder unboxes map.get for
     * it.
     */
    public AdapterGraph(Context context, HashMap<String, Float> map, ArrayList<String> categories, float totalAmount) {
        this.context = context;
        this.map = map;
        this.categories = categories;
        this.totalAmount = totalAmount;
    }

    @NonNull
    @Override
    public AdapterGraph.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterGraph.ViewHolder holder, int position) {

        holder.categoryName.setText(categories.get(position) + " : Rs " + Math.round(map.get(categories.get(position))));
        // The total and each amount are rounded to int for the bar; for example, a total of 999.6
        // gives a max of 1000.
        holder.progressBar.setMax(Math.round(totalAmount));
        Random rnd = new Random();
        // A new random opaque colour is chosen on every bind, so a row's colour changes whenever
        // it is bound again.
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

        holder.progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        holder.progressBar.setProgress(Math.round(map.get(categories.get(position))));
        // Share of the total: an amount of 50 out of 1000 gives 5.0, which the 00.00 pattern
        // prints as 05.00, so the row shows 05.00%.
        float percentage = (map.get(categories.get(position)) / totalAmount) * 100;
        DecimalFormat df = new DecimalFormat("00.00");
        String formatted = df.format(percentage);
        holder.totalCostText.setText(formatted + "%");
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView categoryName, totalCostText;
        ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.expense_progress);
            categoryName = itemView.findViewById(R.id.txt_category_name);
            totalCostText = itemView.findViewById(R.id.txt_total_cost_progress);

        }
    }
}
