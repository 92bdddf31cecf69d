/*
 * Sends a profile edit for account uid as a PUT. On success it gives the view the User rebuilt
 * from the response, together with the new password the caller passed in. Top-level fields go as
 * separate parameters, while date of birth, departments, phone and gender are nested in one
 * profile JSON object. Errors, null responses and cancellation are handled as in the other
 * controllers.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.models.User;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditController extends BaseController {
	
	private static final String TAG = ProfileEditControllerView.class.getSimpleName();
	
	public interface ProfileEditControllerView {
		
		public void onEditError(String errorMessage);
		public void onEditSuccess(User user, String password);
		
	}
	
	private ProfileEditControllerView mView;
	
	public ProfileEditController(ProfileEditControllerView view) {
		this.mView = view;
	}

	/**
	 * password is final so the success callback can hand it back; the view gets the caller's
	 * value, not anything read from the response.
	 */
	public void beginEdit(long uid, final String password, String oldPassword, String mail, String firstname, String lastname, String dob, JSONArray departments, String phone, String gender, Context context) {
		JSONTask task = new JSONTask(new APIService(context).account(uid), context, 0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				if (!isCancelled()) {
					if (response == null || response.error) {
						mView.onEditError(response != null ? response.errorMessage : "");
						Log.d(TAG, "beginRegister; onEditError");
					}
					else {
						User user = User.constructFromJSON(response.json);
						mView.onEditSuccess(user, password);
						Log.d(TAG, "beginEdit; onEditSuccess");
					}
				}
			}
			
		};
		task.param("pass", password);
		task.param("oldpass", oldPassword);
		task.param("mail", mail);
		task.param("firstname", firstname);
		task.param("lastname", lastname);
		
		try {
			// JSONObject.put removes a key whose value is null, so a null dob, phone or gender is
			// left out of profile rather than sent as null.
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
		
		task.executePut();
		addTask(task);
	}
}
