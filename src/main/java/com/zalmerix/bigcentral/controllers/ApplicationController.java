/*
 * Posts a job application for a job and video to the API and reports success, or the response's
 * error message, to the view. The task is registered with BaseController so onDestroy can cancel
 * it.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

public class ApplicationController extends BaseController {
	
	public interface ApplicationControllerView {
		public void onApplicationSuccess();
		public void onApplicationError(String errorMessage);
	}
	
	private static final String TAG = ApplicationController.class.getSimpleName();

	private ApplicationControllerView mView;
	
	public ApplicationController(ApplicationControllerView view) {
		mView = view;
	}
	
	
	public void beginApplication(long jobId, long videoId, final Context context) {
		JSONTask task = new JSONTask(
				new APIService(context).application(),
				context,
				0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				// Cancelled tasks report nothing, so a destroyed view is not called; a null
				// response counts as an error with an empty message.
				if ( !isCancelled() ) {
					if ( response != null && !response.error ) {
						mView.onApplicationSuccess();
						Log.d(TAG, "beginApplication; onApplicationSuccess");
					} else {
						mView.onApplicationError( (response != null) ? response.errorMessage : "" );
						Log.d(TAG, "beginApplication; onApplicationError");
					}
				}
			}
			
		};
		// Parameters are set before executePost so they are part of the request.
		task.param("job_id", jobId);
		task.param("video_id", videoId);
		task.executePost();
		
		addTask(task);
	}


}
