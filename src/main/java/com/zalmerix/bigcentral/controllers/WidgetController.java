/*
 * Loads entities for an app widget with a GET and returns them to the view, together with the
 * widget's context and id. The context and appWidgetId are captured as finals so each callback can
 * tell which widget the result belongs to. Failures, including a null response, go to
 * onEntitiesError with an empty message when nothing came back.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

import java.util.ArrayList;

public class WidgetController extends BaseController {
	
	private static final String TAG = WidgetController.class.getSimpleName();
	
	public interface WidgetControllerView {
		
		public void onEntitiesError(Context context, String errorMessage);
		public void onEntitiesSuccess(Context context, int appWidgetId, ArrayList<Entity> entities, JSONResponse response);
		
	}
	
	private WidgetControllerView mView;
	
	public WidgetController(WidgetControllerView view) {
		this.mView = view;
	}
	
    public void beginGetEntities(final Context context, final int appWidgetId) {
    	JSONTask task = new JSONTask(new APIService(context).widget(), context, 0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				if (!isCancelled()) {
					if (response == null || response.error) {
						mView.onEntitiesError(context, response != null ? response.errorMessage : "");
						Log.d(TAG, "beginGetEntities; onEntitiesError");
					}
					else {
						ArrayList<Entity> entities = Entity.constructFromDocument(response.json);
						// Both the parsed list and the full JSONResponse go to the view, so it
						// receives the response as well as what constructFromDocument built from
						// it.
						mView.onEntitiesSuccess(context, appWidgetId, entities, response);
						Log.d(TAG, "beginGetEntities; onEntitiesSuccess");
					}
				}
			}
			
		};
		task.executeGet();
		addTask(task);
    }
}
