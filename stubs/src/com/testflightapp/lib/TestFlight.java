// Stand-in for the TestFlight SDK, which is not served here. It reports nothing.
package com.testflightapp.lib;

import android.app.Application;

public final class TestFlight {

	private TestFlight() {
	}

	public static void takeOff(Application application, String applicationToken) {
	}
}
