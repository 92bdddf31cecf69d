/*
 * Handles sign-in and password-reset requests, each as a POST JSONTask, and reports outcomes to
 * one view. Sign-in sends the password and the mail address and, on success, gives the view a
 * UserLogin built from the response plus the password the caller supplied. The reset request sends
 * only the mail address and reports plain success or failure. Cancelled tasks stay silent, and a
 * null response yields an empty error message.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.models.UserLogin;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

public class SigninController extends BaseController {

	private static final String TAG = SigninController.class.getSimpleName();
	
	public interface SigninControllerView {
		
		public void onSigninError(String errorMessage);
		public void onSigninSuccess(UserLogin user, String password);
		
		public void onForgottenPasswordError(String errorMessage);
		public void onForgottenPasswordSuccess();
		
	}
	
	private SigninControllerView mView;
	
	public SigninController(SigninControllerView view) {
		this.mView = view;
	}

	/**
	 * password is final so onPostExecute can pass it back with the UserLogin; the two begin
	 * methods share nothing but the view.
	 */
	public void beginSignin(final String password, String mail, Context context) {
		JSONTask task = new JSONTask(new APIService(context).accountLogin(), context, 0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				if (!isCancelled()) {
					if (response == null || response.error) {
						mView.onSigninError(response != null ? response.errorMessage : "");
						Log.d(TAG, "beginSignin; onSigninError");
					}
					else {
						UserLogin user = UserLogin.constructFromJSON(response.json);
						mView.onSigninSuccess(user, password);
						Log.d(TAG, "beginSignin; onSigninSuccess");
					}
				}
			}
			
		};
		task.param("pass", password);
		// The mail address is sent under the key name, not mail.
		task.param("name", mail);
		task.executePost();
		addTask(task);
	}
	
	public void beginForgottenPassword(String mail, Context context) {
		JSONTask task = new JSONTask(new APIService(context).forgotPassword(), context, 0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				if (!isCancelled()) {
					if (response == null || response.error) {
						mView.onForgottenPasswordError(response != null ? response.errorMessage : "");
						Log.d(TAG, "beginForgottenPassword; onForgottenPasswordError");
					}
					else {
						// Success carries no data; only the absence of an error is checked.
						mView.onForgottenPasswordSuccess();
						Log.d(TAG, "beginForgottenPassword; onForgottenPasswordSuccess");
					}
				}
			}
			
		};
		task.param("mail", mail);
		task.executePost();
		addTask(task);
	}

}
