/*
 * Shows the activity_aboutus layout on creation and does nothing more; it reads no extras from its
 * intent.
 */
package com.example.mytsvip.com;

import android.app.Activity;
import android.os.Bundle;

/** 使用说明界面 */
public class AboutusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
	}

}
