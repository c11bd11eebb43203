/* Stand-in for the Facebook Android SDK 3 class Response. */
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Holds only a graph object, unlike the SDK's Response, which also reports a request error.
 */
public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: " + (graphObject == null ? "no graph object" : graphObject.getInnerJSONObject()) + "}";
	}
}
