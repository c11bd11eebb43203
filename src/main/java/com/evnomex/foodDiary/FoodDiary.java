package com.evnomex.foodDiary;

import android.app.Activity;

// TODO shell until its issue lands
public class FoodDiary extends Activity {
}
