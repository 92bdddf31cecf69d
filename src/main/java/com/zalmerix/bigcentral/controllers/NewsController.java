/*
 * Fetches news with a GET and hands the parsed list to the view. News.constructFromDocument turns
 * the response JSON into a list of News objects. An error or null response goes to onNewsError
 * instead, with an empty message when nothing came back, and cancelled tasks report nothing.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.util.Log;

import com.zalmerix.bigcentral.models.News;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

import java.util.ArrayList;

public class NewsController extends BaseController {
	
	private static final String TAG = NewsController.class.getSimpleName();
	
	public interface MyActivityControllerView {
		
		public void onNewsError(String errorMessage);
		public void onNewsSuccess(ArrayList<News> entities);
		
	}
	
	private MyActivityControllerView mView;
	
	public NewsController(MyActivityControllerView view) {
		this.mView = view;
	}

	public void beginGetNews(Context context) {
		JSONTask task = new JSONTask(new APIService(context).newsCount(), context, 0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				if (!isCancelled()) {
					if (response == null || response.error) {
						Log.d(TAG, "beginGetNews; onNewsError");
						mView.onNewsError(response != null ? response.errorMessage : "");
					}
					else {
						// The list is built from the whole response document, not from a nested
						// field picked out here.
						ArrayList<News> entities = News.constructFromDocument(response.json);
						Log.d(TAG, "beginGetNews; onNewsSuccess");
						mView.onNewsSuccess(entities);
					}
				}
			}
			
		};
		task.executeGet();
		addTask(task);
	}
}
