/*
 * Runs one JSONService request on an AsyncTask background thread, choosing the HTTP method from
 * the string that an execute method passes in. Before executing, the param overloads build a JSON
 * body, which only POST and PUT send. A new JSONService is made for each run, so its pager links
 * are not kept. The task's result is that service's JSONResponse, which may be null.
 */
package com.zalmerix.bigcentral.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTask extends AsyncTask<String, Void, JSONResponse> {
	private static final String TAG = JSONTask.class.getSimpleName();

	private Context mContext = null;
	private String mUri = null;
	private long mCacheExpiry = 0;

	private JSONObject mJsonRequest = null;

	/***********************************************************************************************
	 * Constructor
	 **********************************************************************************************/

	public JSONTask(String uri, Context context, long cacheExpiry) {
		super();
		this.mUri = uri;
		this.mContext = context;
		this.mCacheExpiry = cacheExpiry;
	}

	/***********************************************************************************************
	 * Implementation
	 **********************************************************************************************/

	@Override
	protected JSONResponse doInBackground(String... type) {
		JSONResponse serviceResponse = null;

		Log.d(TAG, "Service request = " + mUri);
		JSONService service = new JSONService(mUri, mContext, mCacheExpiry);

		// type[0] must exist, and each execute method below passes exactly one string. Any string
		// other than POST, PUT or DELETE runs a GET, which may be served from the disk cache.
		if (type[0].equals("POST")) {
			// When no param call added a value, the body-less overload is used, so no entity is
			// sent.
			if (mJsonRequest == null) {
				serviceResponse = service.post();
			} else {
				serviceResponse = service.post(mJsonRequest);
			}
		} else if (type[0].equals("PUT")) {
			if (mJsonRequest == null) {
				serviceResponse = service.put();
			} else {
				serviceResponse = service.put(mJsonRequest);
			}
		} else if (type[0].equals("DELETE")) {
			serviceResponse = service.delete();
		} else {
			serviceResponse = service.get();
		}

		return serviceResponse;
	}

	/***********************************************************************************************
	 * JSON
	 **********************************************************************************************/

	public void param(String identifier, String value) {
		// Null values for String, Object, JSONArray and JSONObject are skipped, so they neither
		// create the body nor add a key; the int and boolean overloads always add. Reusing an
		// identifier replaces its earlier value.
		if (value != null) {
			initJsonRequest();

			try {
				mJsonRequest.put(identifier, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void param(String identifier, int value) {
		initJsonRequest();

		try {
			mJsonRequest.put(identifier, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void param(String identifier, boolean value) {
		initJsonRequest();

		try {
			mJsonRequest.put(identifier, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void param(String identifier, Object value) {
		if (value != null) {
			initJsonRequest();

			try {
				mJsonRequest.put(identifier, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void param(String identifier, JSONArray value) {
		if (value != null) {
			initJsonRequest();

			try {
				mJsonRequest.put(identifier, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void param(String identifier, JSONObject value) {
		if (value != null) {
			initJsonRequest();

			try {
				mJsonRequest.put(identifier, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the body lazily on the first added value, so mJsonRequest stays null until then.
	 */
	private void initJsonRequest() {
		if (mJsonRequest == null) {
			mJsonRequest = new JSONObject();
		}
	}

	/***********************************************************************************************
	 * Execute
	 **********************************************************************************************/

	public void executeGet() {
		// An AsyncTask can be executed only once, so each JSONTask sends a single request. Params
		// must be set before these calls, because the body is read on the background thread.
		super.execute("GET");
	}

	public void executePost() {
		super.execute("POST");
	}

	public void executePut() {
		super.execute("PUT");
	}

	public void executeDelete() {
		super.execute("DELETE");
	}
}
