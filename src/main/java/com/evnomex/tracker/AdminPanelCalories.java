/*
 * Lists, for the day given by the "timestamp" extra, one line per automatic entry with its start
 * hour, minute and calories, in a scrolling TextView. Without extras the screen stays empty, and
 * the extra must parse as a decimal long or Long.parseLong throws.
 */
package com.evnomex.tracker;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.widget.TextView;

import com.evnomex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AdminPanelCalories extends Activity
{
  ArrayList<HashMap<String, String>> list = new ArrayList();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tracker_activity_admin_panel_calories);

    Bundle extras = getIntent().getExtras();
    if(extras != null)
    {
      String timestampStr = extras.getString("timestamp");

      ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(this);

      list = activityDb.getActivities(Long.parseLong(timestampStr), false);

      activityDb.close();

      String msg = "";
      for(int i = 0; i < list.size(); i++)
      {
        HashMap<String, String> tmpMap = new HashMap();
        tmpMap = list.get(i);

        Date date = new Date(Long.parseLong(tmpMap.get("start_timestamp")));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String calories = tmpMap.get("calories");

        // Hour and minute are not zero-padded, so an entry at 09:05 with 120 calories reads "9:5
        // 120"; a missing calories key appends the text "null".
        msg = msg + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + "  " + calories + "\n";
      }

      TextView caloriesTextView = (TextView) findViewById(R.id.textViewCalories);

      caloriesTextView.setText(msg);
      // Lets the TextView scroll by touch when the lines exceed its height.
      caloriesTextView.setMovementMethod(new ScrollingMovementMethod());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.admin_panel_calories, menu);
    return true;
  }
}
