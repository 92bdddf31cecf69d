/*
 * Checks the API for an event and hands the first one found to the view, or the error message on
 * failure.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.models.Event;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

import java.util.ArrayList;

public class EventController extends BaseController {
	
	public interface EventControllerView {
		public void onEventSuccess(Event event);
		public void onEventError(String errorMessage);
	}
	
	private static final String TAG = EventController.class.getSimpleName();

	private EventControllerView mView;
	
	public EventController(EventControllerView view) {
		mView = view;
	}
	
	
	public void beginCheckEvent(final Context context) {
		JSONTask task = new JSONTask(
				new APIService(context).event(),
				context,
				0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				if ( !isCancelled() ) {
					if ( response != null && !response.error ) {
						// Only the first parsed event is used; an empty list still counts as
						// success, and the view receives null.
						ArrayList<Event> events = Event.constructFromDocument(response.json);
						Event event = null;
						if (events.size() > 0) {
							event = events.get(0);
						}
						Log.d(TAG, "beginCheckEvent; onEventSuccess");
						mView.onEventSuccess( event );
					} else {
						// A null response is reported with an empty message, and a cancelled task
						// reports nothing at all.
						Log.d(TAG, "beginCheckEvent; onEventError");
						mView.onEventError( (response != null) ? response.errorMessage : "" );
					}
				}
			}
			
		};
		task.executeGet();
		
		// Registered so onDestroy can cancel it.
		addTask(task);
	}


}
