package com.velvomex.hisabkitab.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.velvomex.hisabkitab.R;
import com.velvomex.hisabkitab.database.DBHelper;

public class AppRater {
    private final static String APP_TITLE = "Hisab Kitab";
    private final static String APP_PNAME = "com.velvomex.hisabkitab";
    private final static int LAUNCHES_UNTIL_PROMPT = 4;
    private static SharedPreferences prefs;

    public static void app_launched(Context mContext) {

        prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        DBHelper helper = new DBHelper(mContext);

        if (helper.hasUserRatedApp()) {
            return;
        } else {
            // Increment launch counter
            int launch_count = prefs.getInt("launch_count", 0) + 1;
            editor.putInt("launch_count", launch_count);
            editor.apply();
            if (launch_count % LAUNCHES_UNTIL_PROMPT == 0) {
                showRateDialog(mContext, editor, helper);
            }
        }
    }

    public static void showRateDialog(Context mContext, final SharedPreferences.Editor editor, DBHelper helper) {
        final Dialog dialog = new Dialog(mContext);
        View view = View.inflate(mContext, R.layout.rating_dialog, null);
        dialog.setContentView(view);
        // Back presses and outside taps cannot close it, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        TextView rate_later = view.findViewById(R.id.txt_rate_later);
        TextView rate = view.findViewById(R.id.txt_rate);
        rate.setOnClickListener(v -> {
            helper.setUserRatedApp();
            dialog.dismiss();
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+APP_PNAME)));
        });
        rate_later.setOnClickListener(v -> {
            editor.putInt("launch_count", 0).apply();
            dialog.dismiss();
        });
        dialog.show();
    }
}
