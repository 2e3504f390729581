/*
 * Builds a GET URL from a base URL and a parameter map, then queues it on the shared application
 * OkHttp client, so the callback receives the result asynchronously.
 */
package com.app.unicaf.misc;

import com.app.unicaf.ApplyAppApplication;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Request;

public class OkHttpWrapper {

    public static void getRequest(String url, HashMap<String, String> parameters, Callback callback) {
        StringBuilder urlStringBuilder = new StringBuilder(url);
        boolean isFirstParameter = true;
        // Each entry is added as key=value, the first after "?" and the rest after "&", in HashMap
        // order; for example {a=1, b=2} gives url?a=1&b=2. An empty map leaves the URL unchanged.
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            urlStringBuilder.append(isFirstParameter ? "?" : "&");
            urlStringBuilder.append(parameter.getKey()).append("=").append(parameter.getValue());
            isFirstParameter = false;
        }

        String urlWithParameters = urlStringBuilder.toString();

        Request.Builder builder = new Request.Builder();
        builder.url(urlWithParameters);

        Request request = builder.build();
        ApplyAppApplication.okHttpClient.newCall(request).enqueue(callback);
    }
}
