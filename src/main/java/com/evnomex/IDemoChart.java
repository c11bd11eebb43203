package com.evnomex;

import android.content.Context;
import android.content.Intent;

/**
 * A common interface for the charts.
 */
public interface IDemoChart {

    /**
     * The key for the chart name.
     */
    public static final String NAME = "name";
    /**
     * The key for the chart description.
     */
    public static final String DESC = "desc";

    /**
     * Returns the name of the chart.
     *
     * @return The name of the chart.
     */
    String getName();

    /**
     * Returns the description of the chart.
     *
     * @return The description of the chart.
     */
    String getDesc();

    /**
     * Returns an intent to start the chart.
     *
     * @param context The context.
     * @return An intent to start the chart.
     */
    Intent execute(Context context);
}
