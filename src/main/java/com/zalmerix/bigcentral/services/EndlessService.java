/*
 * Fetches the next page of a paged JSON list off the main thread. The listener supplies the
 * JSONService in doInBackground. The service is asked for the NEXT page, and onPostExecute passes
 * the outcome back to exactly one of three listener callbacks: success on HTTP 200, error on any
 * other status, or no connection when there is no response.
 */
package com.zalmerix.bigcentral.services;

import android.content.Context;
import android.os.AsyncTask;

import com.zalmerix.bigcentral.R;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class EndlessService extends AsyncTask<Context, Void, JSONResponse> {

    private final Context mContext;
    private final EndlessServiceListener mListener;
    private JSONService mService;

    private EndlessService() {
        this(null, null);
    }

    public EndlessService(Context context, EndlessServiceListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected JSONResponse doInBackground(Context... params) {
        // This call runs on the background thread, so the listener's onEndlessPrepare must not
        // touch views.
        mService = mListener.onEndlessPrepare();
        return mService.get(JSONService.REQUEST_TYPE.NEXT);
    }

    @Override
    protected void onPostExecute(JSONResponse response) {
        if (mListener != null) {
            // A null response from the service is reported as no connection rather than as an
            // error.
            if (response != null) {
                if (response.statusCode == HttpStatus.SC_OK) {
                    mListener.onEndlessSuccess(response.json);
                } else {
                    // The error message falls back in layers: this literal, then the unknown_error
                    // resource if there is a context, then the body's "error" value if there is a
                    // body.
                    String error = "An unknown error occurred";
                    if (mContext != null) {
                        error = mContext.getResources().getString(R.string.unknown_error);
                        if (response.json != null) {
                            error = response.json.optString("error", error);
                        }
                    }
                    mListener.onEndlessError(error);
                }
            } else {
                mListener.onEndlessNoConnection();
            }
        }

        super.onPostExecute(response);
    }

    public interface EndlessServiceListener {

        public JSONService onEndlessPrepare();

        public void onEndlessSuccess(JSONObject json);

        public void onEndlessError(String error);

        public void onEndlessNoConnection();
    }

}
