// A small working replacement of the Fast Android Networking library (com.androidnetworking), written from the app's calls.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
