// A small working replacement of the Fast Android Networking library (com.androidnetworking), written from the app's calls.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
