/*
 * Sends a request to turn the bookmark on or off for one item and reports the result to the view;
 * the id and flag travel in the APIService request, with no extra parameters.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

public class BookmarkController extends BaseController {
	
	public interface BookmarkControllerView {
		public void onBookmarkSuccess();
		public void onBookmarkError(String errorMessage);
	}
	
	private static final String TAG = BookmarkController.class.getSimpleName();

	private BookmarkControllerView mView;
	
	public BookmarkController(BookmarkControllerView view) {
		mView = view;
	}
	
	
	public void beginBookmark(long id, boolean enable, final Context context) {
		JSONTask task = new JSONTask(
				new APIService(context).bookmark(id, enable),
				context,
				0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				// A cancelled task stays silent; a missing response is reported as an error with
				// an empty message.
				if ( !isCancelled() ) {
					if ( response != null && !response.error ) {
						mView.onBookmarkSuccess();
						Log.d(TAG, "beginBookmark; onBookmarkSuccess");
					} else {
						mView.onBookmarkError( (response != null) ? response.errorMessage : "" );
						Log.d(TAG, "beginBookmark; onBookmarkError");
					}
				}
			}
			
		};
		task.executePost();
		
		// Registered after starting so onDestroy can cancel it.
		addTask(task);
	}


}
