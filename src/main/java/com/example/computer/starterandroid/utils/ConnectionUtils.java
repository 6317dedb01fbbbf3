/*
 * Sends the app's HTTP requests with the loopj client and reports results only through the handler
 * passed in. Each endpoint method (detail, search, categories, newest, news in category) builds
 * its own AsyncHttpClient and logs the URL after dispatching. The generic get and post helpers
 * share one lazily created static client limited to one connection and one worker thread, so their
 * requests queue and run one after another. postSync blocks the calling thread.
 */
package com.example.computer.starterandroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * All request to server via HTTP.
 */
public class ConnectionUtils {
    /**
     * A value of 1 gives the shared client a single connection and a single-thread pool, so its
     * requests run one at a time in the order they were submitted.
     */
    private static final int MAX_CONNECTION = 1;
    /**
     * Built on first use by a generic get or post helper and then kept; the endpoint methods,
     * postSync and downloadFile never use it.
     */
    private static AsyncHttpClient client;

    //params: id
    public static void getNewsDetail(String id, final JsonHttpResponseHandler jsonHttpResponseHandler) {
        // This local client hides the shared field, so the request does not wait in the
        // one-connection queue.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL_POST_DETAIL + id, jsonHttpResponseHandler);
        LogUtils.INSTANCE.d("getNewsDetailRequest: " + URL_POST_DETAIL + id);
    }

    //params: keyword, page
    public static void search(String keyword, int page, final JsonHttpResponseHandler jsonHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // Both values go in the query string, e.g. keyword "abc" and page 1 add keyword=abc and
        // page=1 to URL_SEARCH.
        requestParams.put("keyword", keyword);
        requestParams.put("page", page);
        client.get(URL_SEARCH, requestParams, jsonHttpResponseHandler);
        // The log line is written as soon as get returns, before any response arrives, because the
        // request runs asynchronously.
        LogUtils.INSTANCE.d("searchRequest: " + URL_SEARCH + " ; " + requestParams.toString());
    }

    //params: -
    public static void getListCategories(final JsonHttpResponseHandler jsonHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL_LIST_CATEGORY, jsonHttpResponseHandler);
        LogUtils.INSTANCE.d("getListNewestRequest: " + URL_LIST_CATEGORY);
    }

    //params: page
    public static void getListNewest(int page, final JsonHttpResponseHandler jsonHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams("page", page);
        client.get(URL_LIST_NEWEST, requestParams, jsonHttpResponseHandler);
        LogUtils.INSTANCE.d("getListNewestRequest: " + URL_LIST_NEWEST + " ; " + requestParams.toString());
    }

    //params: id, page
    public static void getListNewsInCategory(String cateId, int page, final JsonHttpResponseHandler jsonHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams("page", page);
        // The category id goes in the path and the page in the query, e.g. id 5 and page 2 request
        // URL_LIST_CATEGORY/5 with page=2.
        client.get(URL_LIST_CATEGORY + "/" + cateId, requestParams, jsonHttpResponseHandler);
        LogUtils.INSTANCE.d("getListNewestRequest: " + URL_LIST_CATEGORY + "/" + cateId + " ; " + requestParams.toString());
    }

    //api
    public static final String BASE_URL = System.getProperty("news.api.url", "http://news.example/api/");
    /**
     * Endpoints are built once, when the class loads, so setting the news.api.url system property
     * after that has no effect.
     */
    public static final String URL_LIST_NEWEST = BASE_URL + "home";
    public static final String URL_LIST_CATEGORY = BASE_URL + "cate";
    public static final String URL_POST_DETAIL = BASE_URL + "detail/";
    public static final String URL_SEARCH = BASE_URL + "search";

    //share
    public static final String BASE_URL_SHARE = "http://web.news.example/detail/";


    /**
     * Check network wifi or data connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection; a network that is still connecting counts as
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Make a request.
     */
    public static void get(String url, RequestParams params, final TextHttpResponseHandler responseHandler) {
        // Each generic helper repeats this setup; whichever runs first fixes the limit and thread
        // pool for all of them.
        if (client == null) {
            client = new AsyncHttpClient();
            client.setMaxConnections(MAX_CONNECTION);
            client.setThreadPool(Executors.newFixedThreadPool(MAX_CONNECTION));
        }
        client.get(url, params, responseHandler);
    }

    /**
     * Make a request.
     */
    public static void get(String url, RequestParams params, final JsonHttpResponseHandler responseHandler) {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setMaxConnections(MAX_CONNECTION);
            client.setThreadPool(Executors.newFixedThreadPool(MAX_CONNECTION));
        }
        client.get(url, params, responseHandler);
    }

    /**
     * Make a request.
     */
    public static void post(String url, RequestParams params, final JsonHttpResponseHandler responseHandler) {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setMaxConnections(MAX_CONNECTION);
            client.setThreadPool(Executors.newFixedThreadPool(MAX_CONNECTION));
        }
        client.post(url, params, responseHandler);
    }

    /**
     * Uses its own SyncHttpClient, so the call blocks the current thread until the handler has run
     * and never joins the shared queue.
     */
    public static void postSync(String url, RequestParams params, final JsonHttpResponseHandler responseHandler) {
        SyncHttpClient syncHttpClientClient = new SyncHttpClient();
        // 7000 milliseconds, i.e. 7 seconds, for this client only.
        syncHttpClientClient.setTimeout(7000);
        syncHttpClientClient.post(url, params, responseHandler);
    }

    /**
     * Make a request.
     */
    public static void get(String url, final JsonHttpResponseHandler responseHandler) {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setMaxConnections(MAX_CONNECTION);
            client.setThreadPool(Executors.newFixedThreadPool(MAX_CONNECTION));
        }
        client.get(url, responseHandler);
    }

    /**
     * Make a request with param.
     */
    public static void get(String url, ArrayList<BasicHeader> headers, RequestParams params, final JsonHttpResponseHandler responseHandler) {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setMaxConnections(MAX_CONNECTION);
            client.setThreadPool(Executors.newFixedThreadPool(MAX_CONNECTION));
        }

        // Headers are added to the shared client itself, so they stay on it and go with later
        // requests from any generic helper; a null list throws before the request is sent.
        for (BasicHeader header : headers) {
            client.addHeader(header.getName(), header.getValue());
        }

        client.get(url, params, responseHandler);
    }

    /**
     * Make a request.
     */
    public static void get(String url, final TextHttpResponseHandler responseHandler) {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setMaxConnections(MAX_CONNECTION);
            client.setThreadPool(Executors.newFixedThreadPool(MAX_CONNECTION));
        }
        client.get(url, responseHandler);
    }

    /**
     * Make a request.
     */
    public static void downloadFile(String url, final FileAsyncHttpResponseHandler responseHandler) {
        // A new client per download, so downloads do not wait behind requests in the shared
        // client's queue.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url, responseHandler);
    }
}
