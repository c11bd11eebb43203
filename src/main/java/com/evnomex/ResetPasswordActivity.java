package com.evnomex;

import android.app.Activity;

// TODO shell until its issue lands
public class ResetPasswordActivity extends Activity {
}
