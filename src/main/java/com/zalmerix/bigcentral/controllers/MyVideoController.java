/*
 * Runs three video requests in the background and reports each outcome to the view given at
 * construction. The first is a multipart file upload to a URL the caller supplies, the second a
 * POST that creates a video from a title, and the third a PUT that updates a video by id. On
 * success each result becomes an Upload, a PrepareUpload or a plain success call. Any failure goes
 * to the matching error callback, with an empty message when no response came back. The only
 * shared state is the view reference.
 */
package com.zalmerix.bigcentral.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalmerix.bigcentral.models.PrepareUpload;
import com.zalmerix.bigcentral.models.Upload;
import com.zalmerix.bigcentral.services.APIService;
import com.zalmerix.bigcentral.services.JSONResponse;
import com.zalmerix.bigcentral.services.JSONTask;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyVideoController extends BaseController {

	private static final String TAG = MyVideoController.class.getSimpleName();
	
	/**
	 * Callbacks the view implements; each begin method calls at most one error or success member
	 * from this pair set once its request completes.
	 */
	public interface MyVideoControllerView {

		public void onUploadError(String errorMessage);
		public void onUploadSuccess(Upload upload);
		public void onCreateError(String errorMessage);
		public void onCreateSuccess(PrepareUpload prepareUpload);
		public void onUpdateError(String errorMessage);
		public void onUpdateSuccess();
		
	}
	
	/**
	 * Receives every callback; set once in the constructor and never replaced.
	 */
	private MyVideoControllerView mView;
	
	public MyVideoController(MyVideoControllerView view) {
		this.mView = view;
	}
	
	/**
	 * Sends file as a multipart POST to url on its own AsyncTask and HTTP client instead of a
	 * JSONTask; it is not passed to addTask, and its onPostExecute has no cancellation check.
	 */
	public void beginUpload(final String url, final File file) {
		AsyncTask<Void, Void, JSONResponse> task = new AsyncTask<Void, Void, JSONResponse>() {

			@Override
			protected JSONResponse doInBackground(Void... params) {
				JSONResponse response = null;
				
				try {
					HttpParams httpParameters = new BasicHttpParams();
					// Requests go out as HTTP/1.1.
					HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
					
					DefaultHttpClient httpClient =  new DefaultHttpClient(httpParameters);
					HttpPost httppost = new HttpPost(url);
					
					FileBody fileBody = new FileBody(file);
					// The file is sent as a single part named file, in the library's
					// browser-compatible multipart mode.
					MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					multipartEntity.addPart("file", fileBody);
					httppost.setEntity(multipartEntity);
					
					// As in JSONService, every status but 200 is a failure with the body's error
					// message. A body that is not a JSON object leaves the result null.
					response = httpClient.execute(httppost, new ResponseHandler<JSONResponse>(){

						@Override
						public JSONResponse handleResponse(HttpResponse resp) {
							JSONResponse upload_response = null;
							
							HttpEntity entity = resp.getEntity();
							try {
								// Reads the whole body as a string before parsing; a read or parse
								// failure is caught here, so execute returns null instead of
								// throwing.
								String response_string = EntityUtils.toString(entity);
								int status = resp.getStatusLine().getStatusCode();
								upload_response = new JSONResponse(status, new JSONObject(response_string), status != HttpStatus.SC_OK);
						    } catch (Exception ex) {
						        ex.printStackTrace();
						    }
						    
						    return upload_response;
						}
						
					});
					// Releases the client's connections once the response has been handled.
					httpClient.getConnectionManager().shutdown();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				// Null whenever the request, the body read or the JSON parse failed.
				return response;
			}
			
			@Override
			protected void onPostExecute(JSONResponse response) {
				// A null response means an exception was caught above; the view then gets an empty
				// message because there is no server text to pass on.
				if (response == null || response.error) {
					mView.onUploadError(response != null ? response.errorMessage : "");
					Log.d(TAG, "beginUpload; onUploadError");
				}
				else {
					mView.onUploadSuccess(Upload.construct(response.json));
					Log.d(TAG, "beginUpload; onUploadSuccess");
				}
			}

		};
		
		task.execute();
	}
	
	/**
	 * POSTs the title to the applicant video endpoint and, on success, builds a PrepareUpload from
	 * the response JSON.
	 */
	public void beginCreateVideo(String title, Context context) {
		JSONTask task = new JSONTask(new APIService(context).applicantVideo(), context, 0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				// Once the task is cancelled the view hears nothing from it.
				if (!isCancelled()) {
					if (response == null || response.error) {
						mView.onCreateError(response != null ? response.errorMessage : "");
						Log.d(TAG, "beginCreateVideo; onCreateError");
					}
					else {
						mView.onCreateSuccess(PrepareUpload.construct(response.json));
						Log.d(TAG, "beginCreateVideo; onCreateSuccess");
					}
				}
			}
			
		};
		// Set before executePost so the title goes out with the request.
		task.param("title", title);
		task.executePost();
		addTask(task);
	}
	
	/**
	 * Sends data as a PUT under the single key data to the endpoint for video id; success carries
	 * no payload to the view.
	 */
	public void beginUpdateVideo(long id, JSONObject data, Context context) {
		JSONTask task = new JSONTask(new APIService(context).applicantVideo(id), context, 0L) {

			@Override
			protected void onPostExecute(JSONResponse response) {
				if (!isCancelled()) {
					if (response == null || response.error) {
						mView.onUpdateError(response != null ? response.errorMessage : "");
						Log.d(TAG, "beginUpdateVideo; onUpdateError");
					}
					else {
						mView.onUpdateSuccess();
						Log.d(TAG, "beginUpdateVideo; onUpdateSuccess");
					}
				}
			}
			
		};	
		task.param("data", data);
		task.executePut();
		addTask(task);
	}
}
