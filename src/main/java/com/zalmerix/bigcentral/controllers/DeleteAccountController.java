/*
 * Asks the API to delete the account for a user id, sending the password as a parameter, and
 * reports the outcome to the view.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

public class DeleteAccountController extends BaseController {
	
	public interface DeleteAccountControllerView {
		public void onDeleteAccountSuccess();
		public void onDeleteAccountError(String errorMessage);
	}
	
	private static final String TAG = DeleteAccountController.class.getSimpleName();

	private DeleteAccountControllerView mView;
	
	public DeleteAccountController(DeleteAccountControllerView view) {
		mView = view;
	}
	
	
	public void beginDeleteAccount(long uid, String pass, final Context context) {
		JSONTask task = new JSONTask(
				new APIService(context).accountDelete(uid),
				context,
				0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				// Cancelled tasks do not call the view; a null response is reported as an error
				// with an empty message.
				if ( !isCancelled() ) {
					if ( response != null && !response.error ) {
						mView.onDeleteAccountSuccess();
						Log.d(TAG, "beginDeleteAccount; onDeleteAccountSuccess");
					} else {
						mView.onDeleteAccountError( (response != null) ? response.errorMessage : "" );
						Log.d(TAG, "beginDeleteAccount; onDeleteAccountError");
					}
				}
			}
			
		};
		// The user id is part of the APIService request, while the password is a POST parameter
		// added before execution.
		task.param("pass", pass);
		task.executePost();
		
		addTask(task);
	}


}
