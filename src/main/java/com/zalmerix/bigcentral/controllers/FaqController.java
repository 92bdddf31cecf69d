/*
 * Loads the FAQ list from the API, parses it into Faq objects and hands them to the view, or the
 * error message on failure.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.models.Faq;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONDiskCache;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

import java.util.ArrayList;

public class FaqController extends BaseController {
	
	// cached: 1 day
	private static final long TTL_FAQ = JSONDiskCache.CACHE_EXPIRY_LONG;
	
	public interface FaqControllerView {
		public void onFaqSuccess(ArrayList<Faq> faq);
		public void onFaqError(String errorMessage);
	}
	
	private static final String TAG = FaqController.class.getSimpleName();

	private FaqControllerView mView;
	
	public FaqController(FaqControllerView view) {
		mView = view;
	}
	
	
	public void beginGetFaqs(final Context context) {
		// TTL_FAQ is passed as the third argument, where the other controllers pass 0L.
		JSONTask task = new JSONTask(
				new APIService(context).faq(),
				context,
				TTL_FAQ) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				// A cancelled task does nothing; a null response is reported as an error with an
				// empty message.
				if ( !isCancelled() ) {
					if ( response != null && !response.error ) {
						// The view receives whatever list Faq.constructFromDocument builds from
						// the response JSON.
						ArrayList<Faq> items = Faq.constructFromDocument(response.json);
						Log.d(TAG, "beginGetFaqs; onFaqSuccess");
						mView.onFaqSuccess( items );
					} else {
						Log.d(TAG, "beginGetFaqs; onFaqError");
						mView.onFaqError( (response != null) ? response.errorMessage : "" );
					}
				}
			}
			
		};
		task.executeGet();
		
		addTask(task);
	}


}
