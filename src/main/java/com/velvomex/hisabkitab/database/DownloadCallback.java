package com.velvomex.hisabkitab.database;

public interface DownloadCallback {
    /**
     * Called on a 404, when no remote copy exists for the id.
     */
    void firstTimeUser(String pharmaId);

    void onDownloadComplete();
    void onDownloadFailed(String error);
}
