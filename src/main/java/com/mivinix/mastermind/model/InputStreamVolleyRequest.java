/*
 * A Volley request whose response is the raw body bytes rather than parsed text. It sends an
 * optional UTF-8 string body with caller-supplied headers and content type. parseNetworkResponse
 * stores the response headers in mResponseHeaders before the bytes are delivered, so the listener
 * can read them from the request.
 */
package com.mivinix.mastermind.model;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class InputStreamVolleyRequest extends Request<byte[]> {

    private static final String TAG = "InputStreamVolleyRequest";

    public Map<String, String> mResponseHeaders;
    public Map<String, String> mHeaders;
    public String mRequestBody;
    public String mContentType;

    private final Response.Listener<byte[]> mListener;


    public InputStreamVolleyRequest(int method, final String url, final Map<String, String> headers,
                                    String contentType, final String body,
                                    Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // this request would never use cache.
        setShouldCache(false);
        mListener = listener;
        mContentType = contentType;
        mHeaders = headers;
        mRequestBody = body;
    }

    @Override
    public String getBodyContentType() {
        return mContentType;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends no body; "utf-8" is always supported by Java, so the catch branch
            // is not expected to run.
            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        mResponseHeaders = response.headers;
        // A cache entry is still built from the headers, but setShouldCache(false) keeps Volley
        // from storing it.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

}
