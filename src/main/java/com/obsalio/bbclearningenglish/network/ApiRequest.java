package com.obsalio.bbclearningenglish.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.utils.AesStringDecryptor;

/**
 * Abstract class for all API requests.
 *
 * @param <T> data object
 */
public abstract class ApiRequest<T> {

	protected Context context;
	private StringRequest request;
	/** One queue for every request of the app, so its worker threads are started once. */
	private static RequestQueue queue;

	public ApiRequest(Context context) {
		this.context = context;
	}

	public static RequestQueue getQueue(Context context) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}

	/**
	 * Must also accept "[]", which loadData passes as the fallback after a failed parse.
	 */
	protected abstract T parseResponse(String response);

	protected abstract String getUrl();

	/**
	 * Each call builds a new request and replaces the stored one. The response body is decrypted
	 * before parsing.
	 */
	public final void loadData(Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Tạo request queue
		RequestQueue queue = getQueue(context);

		// Lấy url
		String url = getUrl();

		// Yêu cầu kết quả trả về là String
		request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String decryptData = new AesStringDecryptor(context).decrypt(response);
				try {
					T result = parseResponse(decryptData);
					listener.onResponse(result);
				} catch (Exception e) {
					Analytics.logException(e);
					listener.onResponse(parseResponse("[]"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorResponse(error);
			}
		});

		// Thực hiện yêu cầu
		queue.add(request);
	}
}
