/*
 * Routes GET and POST calls through one static AsyncHttpClient with a 10-second timeout. Calls
 * that pass a Context tag their request with it, which lets cancelRequests drop all of that
 * context's requests at once.
 */
package com.hs.tutu_android.tool;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class TTAsyncHttp {
    private static final int TIMEOUT = 10000;
    private static AsyncHttpClient client = new AsyncHttpClient();
    

    static {
        client.setTimeout(TIMEOUT);
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The timeout is set again before each call, except in the contextless get, which relies
        // on the static block alone.
        client.setTimeout(TIMEOUT);
        client.get(context, url, params, responseHandler);
    }
    

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(TIMEOUT);
        client.post(context, url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(TIMEOUT);
        client.post(url, params, responseHandler);
    }
    
    public static void cancelRequests(Context context, boolean mayInterruptIfRunning){
        client.setTimeout(TIMEOUT);
    	// Always passes true, ignoring mayInterruptIfRunning, so requests already running may be
    	// interrupted.
    	client.cancelRequests(context, true);
    }

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
}
