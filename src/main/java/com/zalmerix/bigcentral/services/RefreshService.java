/*
 * Fetches the first page of a listener-supplied JSONService off the UI thread, then reports the
 * outcome to the listener on the UI thread: success with the parsed body on 200, an error message
 * for any other status code, and no connection when no response came back. onRefreshPrepare itself
 * is called on the background thread.
 */
package com.zalmerix.bigcentral.services;

import android.content.Context;
import android.os.AsyncTask;

import com.zalmerix.bigcentral.R;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class RefreshService extends AsyncTask<Void, Void, JSONResponse> {
	public interface RefreshServiceListener {
		public JSONService onRefreshPrepare();

		public void onRefreshNoConnection();

		public void onRefreshSuccess(JSONObject json);

		public void onRefreshError(String error);
	}

	private final Context mContext;
	private final RefreshServiceListener mListener;

	private JSONService mService;

	/***********************************************************************************************
	 * Constructor
	 **********************************************************************************************/

	private RefreshService() {
		this(null, null);
	}

	public RefreshService(Context context, RefreshServiceListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	/***********************************************************************************************
	 * Implementation
	 **********************************************************************************************/

	@Override
	protected JSONResponse doInBackground(Void... params) {
		mService = mListener.onRefreshPrepare();
		return mService.get(JSONService.REQUEST_TYPE.NEW);
	}

	@Override
	protected void onPostExecute(JSONResponse serviceResponse) {
		if (mListener != null) {
			if (serviceResponse != null) {
				if (serviceResponse.statusCode == HttpStatus.SC_OK) {
					mListener.onRefreshSuccess(serviceResponse.json);
				} else {
					// The message falls back from this literal to the app's unknown_error string,
					// then to the body's "error" value, and the body is consulted only when a
					// Context is present. For an array body ["Not found"], readResponse's wrapping
					// makes the message "Not found".
					String error = "An unknown error occurred";

					if (mContext != null) {
						error = mContext.getResources().getString(R.string.unknown_error);

						if (serviceResponse.json != null) {
							error = serviceResponse.json.optString("error", error);
						}
					}

					mListener.onRefreshError(error);
				}
			} else {
				mListener.onRefreshNoConnection();
			}
		}

		super.onPostExecute(serviceResponse);
	}
}
