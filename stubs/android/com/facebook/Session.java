/* Stand-in for the Facebook Android SDK 3 class Session: a static active session that opens when the graph file of Request exists. */
package com.facebook;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

public class Session implements Serializable {
	private static final long serialVersionUID = 1L;
	private static Session active;
	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		return active != null && active.isOpened() ? active : null;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public void closeAndClearTokenInformation() {
		setState(SessionState.CLOSED, null);
	}

	/* The login (LoginButton): succeeds when the graph file named by the system property "facebook.graph" exists. */
	public void open() {
		String path = System.getProperty(Request.GRAPH_PROPERTY);
		if (path != null && new File(path).isFile()) {
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED, new Exception("Facebook login failed: no graph file"));
		}
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		if (this == active) {
			for (UiLifecycleHelper helper : UiLifecycleHelper.resumed.toArray(new UiLifecycleHelper[0])) {
				helper.callback.call(this, newState, exception);
			}
		}
	}
}
