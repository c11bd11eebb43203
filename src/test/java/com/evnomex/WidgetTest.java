/*
 * Tests for the Hearty365 home screen widget. addWidget stores body info, a 500-calorie food for
 * today, and 300 calories burned with 100 steps. It then has Robolectric's AppWidgetManager create
 * the widget, and view() reads back its current views. One test checks steps, calories burned and
 * calories left; the other checks that, with the Fit permission flag set, steps come from data
 * inserted into the Fit history API.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evnomex.common.Utilities;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTestBase {

	private int addWidget() throws Exception {
		DashboardData.bodyInfo(ctx);
		DashboardData.food(ctx, "1", "Apple", Utilities.getDateContext(1), 500);
		DashboardData.activity(ctx, 300, 100);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
		widgets.setAlwaysRecreateViewsDuringUpdate(true); // as a launcher: each update replaces the widget's views
		// creates the widget and calls the provider's onUpdate with its id
		return widgets.createWidget(Hearty365AppWidgetProvider.class, R.layout.hearty365_appwidget);
	}

	private View view(int id) {
		// Because views are recreated on every update, this returns only the latest ones, so
		// callers fetch again after an update instead of keeping an old View.
		return shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTodaysStepsBurnedAndCaloriesLeft() throws Exception {
		View v = view(addWidget());
		int consume = Integer.parseInt(Utilities.getCalTargets(ctx).get("cal_consume"));
		assertEquals("100", text(v, R.id.textViewTotalWidgetSteps));
		assertEquals("300", text(v, R.id.textViewTotalWidgetCalories));
		assertEquals("Cals burned", text(v, R.id.textViewWidgetCaloriesText));
		// Calories left is the cal_consume target minus the 500 logged calories; a target of 2000
		// would show 1500.
		assertEquals("" + (consume - 500), text(v, R.id.textViewTotalWidgetCaloriesIntake));
		assertEquals("Cals left", text(v, R.id.textViewWidgetCaloriesIntakeText));
	}

	@Test
	public void withFitPermittedStepsComeFromFit() throws Exception {
		ctx.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("fitNewPermGranted", true).commit();
		long midnight = DashboardData.midnight(1);
		DataSet steps = DataSet.create(new DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA).build());
		// One step point from one to two minutes after today's midnight, holding 4321 steps.
		DataPoint p = steps.createDataPoint().setTimeInterval(midnight + 60000, midnight + 120000, TimeUnit.MILLISECONDS);
		p.getValue(Field.FIELD_STEPS).setInt(4321);
		steps.add(p);
		Fitness.HistoryApi.insertData(null, steps);
		try {
			int id = addWidget();
			// The Fit read arrives in a later update, so the test waits for 4321 to replace the
			// local 100 steps, while calories burned stay at the local 300.
			until(() -> text(view(id), R.id.textViewTotalWidgetSteps).equals("4321"));
			assertEquals("300", text(view(id), R.id.textViewTotalWidgetCalories));
		} finally {
			// The finally block deletes today's step deltas over the full 24 hours (86,400,000
			// ms), so the inserted point does not remain for later tests.
			Fitness.HistoryApi.deleteData(null, new DataDeleteRequest.Builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA)
					.setTimeInterval(midnight, midnight + 86400000L, TimeUnit.MILLISECONDS).build());
		}
	}
}
