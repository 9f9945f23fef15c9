/*
 * Shows the activity_admin layout and nothing more; MainActivityTest reaches it through home's
 * hidden entry and its password dialog.
 */
package com.example.mytsvip.com;

import android.app.Activity;
import android.os.Bundle;

/** 管理员界面 */
public class AdminActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin);
	}

}
