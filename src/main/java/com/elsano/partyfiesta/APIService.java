/*
 * Sends app-state requests to the backend over HTTP through one shared asynchronous client.
 * sendSetVars and addFavorite both go through sendVars, which packs location, token, device id and
 * company into query parameters and issues a GET whose response is not inspected.
 */
package com.elsano.partyfiesta;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class APIService {
    
    private static final String BASE_URL = "https://app.builder.example/api/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * params must be non-null here, since the full URL with its query string is printed before the
     * request is queued.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        System.out.println(getAbsoluteUrl(url) + "?" + params.toString());
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Prefixes the path with the partyfiesta.api system property when it is set, else BASE_URL;
     * "setvars" becomes BASE_URL + "setvars", so the base must end with a slash.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return System.getProperty("partyfiesta.api", BASE_URL) + relativeUrl;
    }

    public static void sendSetVars (String lat, String lng, String token, String uuid, String company) {
        sendVars("setvars", lat, lng, token, uuid, company);
    }

    public static void addFavorite (String lat, String lng, String token, String uuid, String company) {
        sendVars("addfavorite", lat, lng, token, uuid, company);
    }

    private static void sendVars (String url, String lat, String lng, String token, String uuid, String company) {

        RequestParams params = new RequestParams();
        params.add("lat", lat);
        params.add("lng", lng);
        params.add("token", token);
        params.add("uuid", uuid);
        // The company value goes out under the key "empresa".
        params.add("empresa", company);

        get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });

    }


}
