/*
 * Sends JSON requests over HTTP to one root URL and turns each reply into a JSONResponse holding
 * the status code, the parsed body and a failure flag. The constructor fixes the root, appending
 * the session token when a user is signed in. get, post, put and delete each build a fresh client
 * through getNewHttpClient, execute the request, and pass the reply to process, which reads the
 * body with readResponse. Only GET goes through the disk cache and processPager, which stores the
 * pager's next and prior links in mNext and mPrior so that later get(REQUEST_TYPE) calls can
 * follow them. Each request method returns null when executing the request throws.
 */
package com.zalmerix.bigcentral.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zalmerix.bigcentral.application.BigCentralAuth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONService {
	private static final String TAG = JSONService.class.getSimpleName();

	/**
	 * Connection timeout in milliseconds (5 seconds); TIMEOUT below is the 30-second socket read
	 * timeout, and getNewHttpClient applies both.
	 */
	private static final int TIMEOUT_CONNECT = 5000;
	private static final int TIMEOUT = 30000;

	/**
	 * Keys of the pager object in a response body; the previous-page link is read from "prior",
	 * not "previous".
	 */
	private static final String TAG_PAGER = "pager";
	private static final String TAG_PAGER_NEXT = "next";
	private static final String TAG_PAGER_PREVIOUS = "prior";

	/**
	 * NEW fetches the root URL. NEXT and PREVIOUS follow the links stored by the last 200
	 * response, fresh or cached, that carried a pager.
	 */
	public static enum REQUEST_TYPE {
		NEW, NEXT, PREVIOUS
	}

	private String mRoot = null;

	private Context mContext = null;
	/**
	 * Passed to the disk cache lookup as the expiry; zero stops GET responses from being saved.
	 */
	private long mCacheExpiry = 0;

	/**
	 * Null until a pager is seen. A pager that lacks a key sets that link back to null, while a
	 * response without a pager leaves both links unchanged.
	 */
	private String mNext = null;
	private String mPrior = null;

	/***********************************************************************************************
	 * Constructor
	 **********************************************************************************************/

	public JSONService(String root, Context context, long cacheExpiry) {
		this.mRoot = root;
		this.mContext = context;
		this.mCacheExpiry = cacheExpiry;

		// Every request method uses mRoot, so the token query travels with all of them. Pager
		// links are used exactly as the server returned them and get no token added here.
		if (BigCentralAuth.hasUser(mContext)) {
			Uri.Builder uriBuilder = Uri.parse(mRoot).buildUpon();
			uriBuilder.appendQueryParameter("services_token", BigCentralAuth.getSessionToken(mContext));
			mRoot = uriBuilder.build().toString();
		}
	}

	/***********************************************************************************************
	 * Services
	 **********************************************************************************************/

	private JSONObject readResponse(InputStream in) {
		// Stays null when the body parses as neither a JSON object nor a JSON array, which
		// includes an empty body.
		JSONObject response = null;

		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();

		try {
			// Each line is re-joined with a newline. A read failure keeps whatever lines were
			// already read, and the stream is closed either way.
			for (String line = null; (line = reader.readLine()) != null;) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			response = new JSONObject(sb.toString());
		} catch (JSONException e) {
			// A body that is a JSON array is treated as an error list: its first element is
			// wrapped under "error", so ["Not found"] becomes {"error":"Not found"}, which is the
			// key RefreshService reads for its message.
			try {
				JSONObject error = new JSONObject();
				error.put("error", new JSONArray(sb.toString()).get(0));
				response = error;
			} catch (JSONException ex) {
				e.printStackTrace();
			}
		}

		return response;
	}

	private JSONResponse process(HttpResponse response) {
		int responseCode = response.getStatusLine().getStatusCode();
		JSONObject json = null;
		boolean isFailed = false;

		Log.d(TAG, "process; responseCode = " + responseCode);
		// The query carries the session token, so it is left out of the log
		Log.d(TAG, "process; mRoot = " + (mRoot != null ? Uri.parse(mRoot).buildUpon().clearQuery().build() : null));

		try {
			// Only 200 counts as success. Every other code, listed or not, sets isFailed and still
			// reads the body, so the server's error text reaches the caller.
			switch (responseCode) {
			case HttpStatus.SC_OK:
				json = readResponse(response.getEntity().getContent());
				break;
			case HttpStatus.SC_NO_CONTENT:
			case HttpStatus.SC_BAD_REQUEST:
			case HttpStatus.SC_NOT_FOUND:
			case HttpStatus.SC_NOT_ACCEPTABLE:
			case HttpStatus.SC_REQUEST_TIMEOUT:
			case HttpStatus.SC_CONFLICT:
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				isFailed = true;
				json = readResponse(response.getEntity().getContent());
				break;
			default:
				isFailed = true;
				json = readResponse(response.getEntity().getContent());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return new JSONResponse(responseCode, json, isFailed);
	}

	/***********************************************************************************************
	 * Pager
	 **********************************************************************************************/

	private void processPager(JSONResponse serviceresponse) {
		// Only a 200 with a parsed body, fresh or cached, can change the stored links.
		if (serviceresponse.statusCode == HttpStatus.SC_OK && serviceresponse.json != null) {
			if (serviceresponse.json.has(JSONService.TAG_PAGER)) {
				try {
					JSONObject pager = serviceresponse.json.getJSONObject(JSONService.TAG_PAGER);

					if (pager != null) {
						mNext = pager.optString(JSONService.TAG_PAGER_NEXT, null);
						mPrior = pager.optString(JSONService.TAG_PAGER_PREVIOUS, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * NEW is always available; NEXT and PREVIOUS are available only once processPager has stored a
	 * non-null link.
	 */
	public boolean has(REQUEST_TYPE requestType) {
		boolean result = false;

		if (requestType == REQUEST_TYPE.NEW) {
			result = true;
		} else if (requestType == REQUEST_TYPE.NEXT && mNext != null) {
			result = true;
		} else if (requestType == REQUEST_TYPE.PREVIOUS && mPrior != null) {
			result = true;
		}

		return result;
	}

	/**
	 * Anything other than NEW or NEXT, including null, follows mPrior.
	 */
	public JSONResponse get(REQUEST_TYPE requestType) {
		JSONResponse response = null;

		if (requestType == REQUEST_TYPE.NEW) {
			response = get();
		} else if (requestType == REQUEST_TYPE.NEXT) {
			response = get(mNext);
		} else {
			response = get(mPrior);
		}

		return response;
	}

	/***********************************************************************************************
	 * GET
	 **********************************************************************************************/

	public JSONResponse get() {
		return get(mRoot);
	}

	/**
	 * The disk cache is checked first, using mCacheExpiry. A cache hit sets the pager links from
	 * its saved pager, as a fresh response does. Only 200 responses are saved, and only when
	 * mCacheExpiry is non-zero. Any exception during the request returns null.
	 */
	private JSONResponse get(String uri) {
		// The uri passed here includes any services_token query that the constructor added.
		JSONResponse serviceresponse = JSONDiskCache.getInstance().getCachedResponse(uri, mCacheExpiry);

		if (serviceresponse != null) {
			processPager(serviceresponse);
		} else {
			HttpClient httpclient = getNewHttpClient();

			try {
				HttpGet httpGet = new HttpGet(uri);
				HttpResponse httpResponse = httpclient.execute(httpGet);
				// The body is read inside process before the connection manager is shut down,
				// since shutdown closes the connections the body is streamed from.
				serviceresponse = process(httpResponse);
				httpclient.getConnectionManager().shutdown();

				if (serviceresponse != null) {
					processPager(serviceresponse);

					if (serviceresponse.statusCode == HttpStatus.SC_OK && mCacheExpiry != 0) {
						JSONDiskCache.getInstance().saveResponse(uri, serviceresponse);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return serviceresponse;
	}

	/***********************************************************************************************
	 * POST
	 **********************************************************************************************/

	public JSONResponse post() {
		return post(null);
	}

	/**
	 * The body is sent as UTF-8 text only when jsonRequest is non-null, but both JSON headers are
	 * always set. These responses are not cached and do not touch the pager links.
	 */
	public JSONResponse post(JSONObject jsonRequest) {
		HttpClient httpclient = getNewHttpClient();
		JSONResponse serviceresponse = null;

		try {
			HttpPost httppost = new HttpPost(mRoot);

			if (jsonRequest != null) {
				StringEntity stringEntity = new StringEntity(jsonRequest.toString(), HTTP.UTF_8);
				httppost.setEntity(stringEntity);
			}

			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httppost);
			serviceresponse = process(httpResponse);
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return serviceresponse;
	}

	/***********************************************************************************************
	 * PUT
	 **********************************************************************************************/

	public JSONResponse put() {
		return put(null);
	}

	/**
	 * Builds a PUT the same way post builds its POST, with the optional body and fixed JSON
	 * headers; there is no caching and no pager update.
	 */
	public JSONResponse put(JSONObject jsonRequest) {
		HttpClient httpclient = getNewHttpClient();
		JSONResponse serviceresponse = null;

		try {
			HttpPut httpput = new HttpPut(mRoot);

			if (jsonRequest != null) {
				StringEntity stringEntity = new StringEntity(jsonRequest.toString(), HTTP.UTF_8);
				httpput.setEntity(stringEntity);
			}

			httpput.setHeader("Accept", "application/json");
			httpput.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpput);
			serviceresponse = process(httpResponse);
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return serviceresponse;
	}

	/***********************************************************************************************
	 * DELETE
	 **********************************************************************************************/

	public JSONResponse delete() {
		// Sends no body and no extra headers; like post and put, it bypasses the cache and the
		// pager.
		HttpClient httpclient = getNewHttpClient();
		JSONResponse serviceresponse = null;

		try {
			HttpDelete httpdelete = new HttpDelete(mRoot);
			HttpResponse httpResponse = httpclient.execute(httpdelete);
			serviceresponse = process(httpResponse);
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return serviceresponse;
	}

	/***********************************************************************************************
	 * HttpClient
	 **********************************************************************************************/

	public static HttpClient getNewHttpClient() {
		// Builds a new client for each request, with HTTP/1.1, a UTF-8 content charset, the two
		// timeouts, and plain and TLS sockets on ports 80 and 443 behind a thread-safe connection
		// manager. If any of this setup throws, a DefaultHttpClient with its default settings is
		// returned instead, without these timeouts.
		DefaultHttpClient ret = null;

		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			ret = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			ret = new DefaultHttpClient();
		}

		return ret;
	}
}
