/* Stand-in for Google Play services (Fit) class DataType, written for this app: the Fit data types the app reads and writes. */
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {
	public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", Field.FIELD_ACTIVITY);
	public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
	public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", Field.FIELD_WEIGHT);
	public static final DataType TYPE_CALORIES_CONSUMED = new DataType("com.google.calories.consumed", Field.FIELD_CALORIES);
	public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", Field.FIELD_CALORIES);

	private final String name;
	private final List<Field> fields;

	private DataType(String name, Field... fields) {
		this.name = name;
		this.fields = Arrays.asList(fields);
	}

	public String getName() {
		return name;
	}

	public List<Field> getFields() {
		return fields;
	}
}
