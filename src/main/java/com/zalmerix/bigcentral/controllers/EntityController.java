/*
 * Fetches an entity by id and records a view of it, each through its own API task with separate
 * success and error callbacks on the view. Both tasks are registered with BaseController so
 * onDestroy cancels them.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.models.Entity;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

public class EntityController extends BaseController {
	
	public interface EntityControllerView {
		public void onEntitySuccess(Entity entity);
		public void onEntityError(String errorMessage);
		public void onLogViewSuccess();
		public void onLogViewError(String errorMessage);
	}
	
	private static final String TAG = EntityController.class.getSimpleName();

	private EntityControllerView mView;
	
	public EntityController(EntityControllerView view) {
		mView = view;
	}
	
	
	public void beginGetEntity(long id, final Context context) {
		JSONTask task = new JSONTask(
				new APIService(context).entity(id),
				context,
				0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				if ( !isCancelled() ) {
					if ( response != null && !response.error ) {
						// The response JSON is turned into an Entity before the view receives it.
						mView.onEntitySuccess( Entity.constructFromJSON( response.json ) );
						Log.d(TAG, "beginGetEntity; onEntitySuccess");
					} else {
						mView.onEntityError( (response != null) ? response.errorMessage : "" );
						Log.d(TAG, "beginGetEntity; onEntityError");
					}
				}
			}
			
		};
		// A GET, unlike beginLogView, which POSTs; 0L is passed where FaqController passes
		// TTL_FAQ.
		task.executeGet();
		
		addTask(task);
	}

	/**
	 * The id and checksum are carried by the APIService request, and the success callback carries
	 * no data.
	 */
	public void beginLogView(long id, String checksum, final Context context) {
		JSONTask task = new JSONTask(
				new APIService(context).entityLogView(id, checksum),
				context,
				0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				// A cancelled task reports nothing; a null response gives an empty error message.
				if ( !isCancelled() ) {
					if ( response != null && !response.error ) {
						mView.onLogViewSuccess();
						Log.d(TAG, "beginLogView; onLogViewSuccess");
					} else {
						mView.onLogViewError( (response != null) ? response.errorMessage : "" );
						Log.d(TAG, "beginLogView; onLogViewError");
					}
				}
			}
			
		};
		task.executePost();
		
		addTask(task);
	}


}
