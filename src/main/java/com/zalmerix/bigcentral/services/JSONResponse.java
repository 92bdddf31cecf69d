/*
 * Carries one HTTP result: the status code, the parsed JSON body, and flags for an error or a
 * stale copy. The error constructor takes the message from the body's "error" key.
 */
package com.zalmerix.bigcentral.services;

import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONResponse {

    private static final String TAG_ERROR = "error"; // $NON-NLS

    public int statusCode;
    public JSONObject json;
    public boolean stale;
    public String errorMessage;
    public boolean error;

    public JSONResponse(int statusCode, JSONObject response) {
        this.statusCode = statusCode;
        this.json = response;
        this.stale = false;
        this.errorMessage = "";
        this.error = false;
    }

    public JSONResponse(int statusCode, JSONObject response, boolean error) {
        this.statusCode = statusCode;
        this.json = response;
        this.stale = false;
        // Example: error true with body {"error":"Bad token"} gives the errorMessage "Bad token".
        // A body that lacks the key gives "".
        if (error) {
            try {
                // Without a body that parsed, or without an "error" key, the message is "".
                this.errorMessage = response != null && response.has(TAG_ERROR) ? response.getString(TAG_ERROR) : "";
            } catch (JSONException e) {
                // Not in JSON error response format {"error":"message"}
                this.errorMessage = "";
                e.printStackTrace();
            }
        } else {
            this.errorMessage = "";
        }

        this.error = error;
    }

    /**
     * Only statusCode, errorMessage and the body text are written; stale and error are left out.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(statusCode);
        out.writeUTF(errorMessage);
        out.writeUTF(json.toString());
    }
}
