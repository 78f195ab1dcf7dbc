package com.velvomex.hisabkitab;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Hands WorkManager its configuration on demand, so that the daily reminder can be scheduled
 * without a start-up provider.
 */
public class HisabKitabApplication extends Application implements Configuration.Provider {
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
