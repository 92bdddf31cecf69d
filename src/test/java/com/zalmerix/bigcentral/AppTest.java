package com.zalmerix.bigcentral;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.zalmerix.bigcentral.activity.ContentActivity;
import com.zalmerix.bigcentral.application.BigCentralAuth;
import com.zalmerix.bigcentral.models.User;
import com.zalmerix.bigcentral.services.JSONDiskCache;

import standin.backend.BackendServer;

/**
 * Base of the job tests: a fresh backend stand-in on the port that R.string.config_api names,
 * for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	public static final String API = "http://localhost:8080/api";
	public static final String DEMO_MAIL = "demo@bigcentral.test";
	public static final String DEMO_PASS = "demo1234";

	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start(8080);
	}

	@After
	public void stopServer() {
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** ContentActivity as launched, past today's event, once the dashboard answered. */
	public static ContentActivity launch() {
		// the disk cache outlives a test
		JSONDiskCache.getInstance().clearCache();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("PrefEventDay", Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).commit();
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		AppRun.waitFor(() -> activity.findViewById(R.id.dashboard_progress).getVisibility() == View.GONE);
		return activity;
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Calls the stand-in directly, as another client would; answers the status and the body. */
	public static Object[] http(String method, String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(bytes);
		}
		return new Object[] { status, bytes.toString(StandardCharsets.UTF_8) };
	}

	/** GETs a JSON document from the stand-in. */
	public static JSONObject get(String url) throws Exception {
		return new JSONObject((String) http("GET", url, null)[1]);
	}

	/** Signs the seeded demo user in on the server and stores the session as the app does. */
	protected String signIn() throws Exception {
		JSONObject login = new JSONObject((String) http("POST", API + "/account/login",
				new JSONObject().put("name", DEMO_MAIL).put("pass", DEMO_PASS).toString())[1]);
		String token = login.getString("access_token");
		BigCentralAuth.setUser(token, User.constructFromJSON(login.getJSONObject("user")), DEMO_PASS, app());
		return token;
	}
}
