package com.mivinix.mastermind.base;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that delivers the raw response bytes and keeps the response headers in
 * mResponseHeaders for the caller to read.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

	private static final String TAG = InputStreamVolleyRequest.class
			.getSimpleName();
	private final Response.Listener<byte[]> mListener;
	public String mContentType;
	public String mRequestBody;
	public Map<String, String> mHeaders;
	public Map<String, String> mResponseHeaders;

	public InputStreamVolleyRequest(int method, String url,
			Map<String, String> headers, String contentType, String requestBody,
			Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		// this request would never use cache.
		setShouldCache(false);
		mListener = listener;
		mContentType = contentType;
		mHeaders = headers;
		mRequestBody = requestBody;
	}

	@Override
	public String getBodyContentType() {
		return mContentType;
	}

	/**
	 * Returns null when there is no request body, so no body is sent. Otherwise the body is
	 * encoded as UTF-8.
	 */
	@Override
	public byte[] getBody() {
		byte[] body = null;
		try {
			if (mRequestBody != null) {
				body = mRequestBody.getBytes("utf-8");
			}
		} catch (UnsupportedEncodingException e) {
		}
		return body;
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
		// Stored for the caller because the listener receives only the byte array.
		mResponseHeaders = response.headers;
		return Response.success(response.data,
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
