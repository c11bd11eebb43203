/* Stand-in for the Facebook Android SDK 3 class Request: answers a Graph path from the JSON file named by the system property "facebook.graph" ({"/me": {...}, "/me/friends": {...}}). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class Request {
	static final String GRAPH_PROPERTY = "facebook.graph";
	private final Session session;
	private final String graphPath;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/**
	 * Answers from the local JSON file and ignores the parameters and method, where the SDK sends
	 * them in a Graph API request; only the callback is posted.
	 */
	public void executeAsync() {
		final Response response = new Response(read());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private GraphObject read() {
		String path = System.getProperty(GRAPH_PROPERTY);
		if (session == null || !session.isOpened() || path == null) {
			return null;
		}
		try {
			JSONObject graph = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			JSONObject object = graph.optJSONObject(graphPath);
			return object == null ? null : new GraphObject(object);
		} catch (Exception e) {
			return null;
		}
	}
}
