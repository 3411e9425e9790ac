package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Mint crash-reporting service, which is not served: it reports nothing and
 * only logs that the session started.
 */
public final class Mint {

	private Mint() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i("Mint", "session started");
	}
}
