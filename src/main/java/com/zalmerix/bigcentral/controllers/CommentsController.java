/*
 * Posts a comment on an entity to the API and tells the view whether it succeeded, passing the
 * response's error message on failure.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

public class CommentsController extends BaseController {
	
	public interface CommentsControllerView {
		public void onCommentSuccess();
		public void onCommentError(String errorMessage);
	}
	
	private static final String TAG = CommentsController.class.getSimpleName();

	private CommentsControllerView mView;
	
	public CommentsController(CommentsControllerView view) {
		mView = view;
	}
	
	
	public void beginComment(long entityId, String comment, final Context context) {
		JSONTask task = new JSONTask(
				new APIService(context).comment(),
				context,
				0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				// Nothing reaches the view once the task is cancelled; a null response becomes an
				// error with an empty message.
				if ( !isCancelled() ) {
					if ( response != null && !response.error ) {
						mView.onCommentSuccess();
						Log.d(TAG, "beginComment; onCommentSuccess");
					} else {
						mView.onCommentError( (response != null) ? response.errorMessage : "" );
						Log.d(TAG, "beginComment; onCommentError");
					}
				}
			}
			
		};
		// The entity id and text go in as request parameters, set before executePost sends them.
		task.param("entity_id", entityId);
		task.param("comment", comment);
		task.executePost();
		
		// Kept so onDestroy can cancel it.
		addTask(task);
	}


}
