/*
 * Fetches a remote copy of the app database keyed by the user's e-mail address and installs it as
 * the local database file. downloadDatabase shows a blocking progress dialog, then a worker thread
 * performs the request. A 404 reports a first-time user, and any other failing status or I/O error
 * reports a failure. A success streams the body into place and reports completion. The dialog is
 * dismissed on the 404, failure, success and I/O-error paths.
 */
package com.velvomex.hisabkitab.database;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DatabaseDownloader {

    /**
     * Returns at once; every callback runs on the worker thread, not on the caller's thread.
     */
    public static void downloadDatabase(Context context, String databaseName, String emailAddress, DownloadCallback callback) {
        OkHttpClient client = new OkHttpClient();
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Checking for existing data...");
        // Non-cancelable, so the user cannot close it while the worker is still running.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Replace with the actual URL of the database file
        String url = "https://data-server.example/apps/hisabkitab/dbs/"+emailAddress;

        Request request = new Request.Builder()
                .url(url)
                .build();

        new Thread(() -> {
            // The response, and with it the body stream, is closed on every path.
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // A 404 is the only failing status treated as a new user; a 500, for instance,
                    // goes to onDownloadFailed with the server's status message.
                    if (response.code() == 404) {
                        callback.firstTimeUser(emailAddress);
                        progressDialog.dismiss();
                        return; // Notify first-time user
                    }else{
                        callback.onDownloadFailed("Download failed: " + response.message());
                        progressDialog.dismiss();
                        return;
                    }
                }

                InputStream inputStream = response.body().byteStream();
                // The copy is written beside the local database and replaces it only once it is
                // complete, so a dropped connection leaves the old database as it was.
                File file = new File(context.getDatabasePath(databaseName).getAbsolutePath());
                File partFile = new File(file.getPath() + ".part");
                try (FileOutputStream fileOut = new FileOutputStream(partFile)) {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        fileOut.write(buffer, 0, length);
                    }
                }
                // A failed rename becomes an IOException, so it ends in onDownloadFailed as
                // "Download failed: Could not replace " plus the file name.
                if (!partFile.renameTo(file)) {
                    throw new IOException("Could not replace " + file.getName());
                }
                System.out.println("Database downloaded successfully: " + file.getAbsolutePath());
                inputStream.close();
                response.close();
                progressDialog.dismiss();
                callback.onDownloadComplete();
            } catch (IOException e) {
                // A host that cannot be resolved is reported as no connection; other I/O errors
                // carry their own message.
                if (e instanceof UnknownHostException) {
                    callback.onDownloadFailed("No internet connection");
                } else {
                    callback.onDownloadFailed("Download failed: " + e.getMessage());
                }
                progressDialog.dismiss();
            }
        }).start();
    }
}
