package com.velvomex.hisabkitab.database;

public interface DownloadCallback {
    /**
     * Called on a 404, when no remote copy exists for the e-mail address.
     */
    void firstTimeUser(String emailAddress);

    void onDownloadComplete();
    void onDownloadFailed(String error);
}
