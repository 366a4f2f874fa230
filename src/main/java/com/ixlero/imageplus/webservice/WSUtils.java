/*
 * Every request goes through execute on one shared static OkHttpClient and runs synchronously on
 * the calling thread, so on Android the call must be made off the main thread. The three public
 * methods differ only in how they build the request: a plain POST, a GET, or a multipart form.
 */
package com.ixlero.imageplus.webservice;

import android.content.Context;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the requests of the WS classes. Each call returns the response text, or null when the
 * request fails.
 */
public class WSUtils {

    /**
     * Shared so every call reuses one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public String callServiceHttpPost(Context context, String url, RequestBody requestBody) {
        return execute(new Request.Builder().url(url).post(requestBody).build());
    }

    public String callServiceHttpGet(Context context, String url) {
        return execute(new Request.Builder().url(url).get().build());
    }

    /**
     * Posts the body as the file part of a multipart form.
     */
    public String postUploadUserProfilePhotosInMultiPart(Context context, String url, RequestBody fileBody) {
        try {
            // Errors while building the form come back as null, the same as network errors.
            RequestBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "file", fileBody)
                    .build();
            return execute(new Request.Builder().url(url).post(multipartBody).build());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String execute(Request request) {
        // try-with-resources closes the response and frees its connection once the body is read.
        try (Response response = client.newCall(request).execute()) {
            // The status code is not checked: the text of an error reply is returned like any
            // other, and only an IOException gives null.
            return response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
