/*
 * Creates a new account with a POST and tells the view whether registration worked. Password, mail
 * and names are separate parameters, and the remaining details are nested in a profile object
 * built the same way as for profile edits. A response counts as success only when it is not an
 * error and carries a positive id.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController extends BaseController {

	private static final String TAG = RegisterController.class.getSimpleName();
	
	public interface RegisterControllerView {
		
		public void onRegisterError(String errorMessage);
		public void onRegisterSuccess();
		
	}
	
	private RegisterControllerView mView;
	
	public RegisterController(RegisterControllerView view) {
		this.mView = view;
	}

	public void beginRegister(String password, String mail, String firstname, String lastname, String dob, JSONArray departments, String phone, String gender, Context context) {
		JSONTask task = new JSONTask(new APIService(context).account(), context, 0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				if (!isCancelled()) {
					if (response == null || response.error) {
						mView.onRegisterError(response != null ? response.errorMessage : "");
						Log.d(TAG, "beginRegister; onRegisterError");
					}
					else {
						// optLong yields 0 for a missing or non-numeric id, so a non-error reply
						// of {} still ends in onRegisterError while {"id": 42} succeeds.
						long id = response.json.optLong("id", 0);
						if (id > 0) {
							mView.onRegisterSuccess();
							Log.d(TAG, "beginRegister; onRegisterSuccess");
						}
						else {
							// Unlike the branch above, the message is passed on as the response
							// holds it and is not replaced by an empty string.
							mView.onRegisterError(response.errorMessage);
							Log.d(TAG, "beginRegister; onRegisterError");
						}
					}
				}
			}
			
		};
		task.param("pass", password);
		task.param("mail", mail);
		task.param("firstname", firstname);
		task.param("lastname", lastname);
		
		try {
			// Null values are dropped by put, so absent details are omitted from profile; if put
			// throws, the request goes out with no profile parameter.
			JSONObject profile = new JSONObject();
			profile.put("dob", dob);
			profile.put("departments", departments);
			profile.put("phone", phone);
			profile.put("gender", gender);
			task.param("profile", profile);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		task.executePost();
		addTask(task);
	}
}
