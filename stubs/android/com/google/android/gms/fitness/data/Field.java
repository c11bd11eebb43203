/* Stand-in for Google Play services (Fit) class Field, written for this app: a named field of a data type. */
package com.google.android.gms.fitness.data;

public final class Field {
	public static final Field FIELD_ACTIVITY = new Field("activity");
	public static final Field FIELD_STEPS = new Field("steps");
	public static final Field FIELD_WEIGHT = new Field("weight");
	public static final Field FIELD_CALORIES = new Field("calories");

	private final String name;

	private Field(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
