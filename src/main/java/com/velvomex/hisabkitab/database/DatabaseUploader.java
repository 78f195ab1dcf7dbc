/*
 * Posts the local database file to a server as a multipart form field named "file" and reports the
 * outcome through UploadCallback.
 */
package com.velvomex.hisabkitab.database;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DatabaseUploader {

    private static final String SERVER_URL = "https://your-server.com/upload"; // Replace with the upload URL

    /**
     * A missing file is reported on the caller's thread before any request is built; otherwise the
     * call returns at once and the outcome arrives on a worker thread.
     */
    public static void uploadDatabase(Context context, String databaseName, UploadCallback callback) {
        File file = new File(context.getDatabasePath(databaseName).getAbsolutePath());
        if (!file.exists()) {
            callback.onUploadFailed("Database file does not exist.");
            return;
        }

        // Initialize OkHttpClient instance
        OkHttpClient client = new OkHttpClient();

        // Create the file request body
        RequestBody fileBody = RequestBody.create(file, MediaType.parse("application/octet-stream"));

        // Create a multipart request
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();

        // Build the request
        Request request = new Request.Builder()
                .url(SERVER_URL)
                .post(requestBody)
                .build();

        // Execute the request in a background thread
        new Thread(() -> {
            // Any 2xx status counts as success; other statuses pass the server's message to
            // onUploadFailed, and network errors pass the exception message.
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    callback.onUploadComplete();
                } else {
                    callback.onUploadFailed("Upload failed: " + response.message());
                }
                // Closing releases the connection; the response body is never read here.
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                callback.onUploadFailed("Error: " + e.getMessage());
            }
        }).start();
    }

    public interface UploadCallback {
        void onUploadComplete();
        void onUploadFailed(String error);
    }
}
