/*
 * Shows the activity_yingyong layout and nothing more; home's 应用 control opens it, as
 * MainActivityTest checks.
 */
package com.example.mytsvip.com;

import android.app.Activity;
import android.os.Bundle;

/** 应用界面 */
public class YingyongActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yingyong);
	}

}
