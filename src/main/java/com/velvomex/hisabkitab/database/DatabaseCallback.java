package com.velvomex.hisabkitab.database;

// Callback to handle the insert result
public interface DatabaseCallback {
    /**
     * Called once the insert has finished, with the row id it produced.
     */
    void onInsertComplete(long rowId); // Notify when insertion is complete
}
