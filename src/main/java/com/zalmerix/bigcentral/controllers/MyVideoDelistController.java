/*
 * Asks the server to delist one video by id with a parameterless POST and tells the view whether
 * it worked. The request runs as a JSONTask and its result is ignored once the task is cancelled.
 * A null or failed response reaches onMyVideoDelistError, with an empty message when nothing came
 * back.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

public class MyVideoDelistController extends BaseController {

	private static final String TAG = MyVideoDelistController.class.getSimpleName();
	
	public interface MyVideoDelistControllerView {
		
		public void onMyVideoDelistError(String errorMessage);
		public void onMyVideoDelistSuccess();
		
	}
	
	private MyVideoDelistControllerView mView;
	
	public MyVideoDelistController(MyVideoDelistControllerView view) {
		this.mView = view;
	}
	
	public void beginDelist(long id, Context context) {
		JSONTask task = new JSONTask(new APIService(context).applicantVideoDelist(id), context, 0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				if (!isCancelled()) {
					if (response == null || response.error) {
						mView.onMyVideoDelistError(response != null ? response.errorMessage : "");
						Log.d(TAG, "beginDelist; onMyVideoDelistError");
					}
					else {
						mView.onMyVideoDelistSuccess();
						Log.d(TAG, "beginDelist; onMyVideoDelistSuccess");
					}
				}
			}
			
		};
		// No parameters are set; the video id reaches the server only through the endpoint built
		// from it.
		task.executePost();
		addTask(task);
	}
}
