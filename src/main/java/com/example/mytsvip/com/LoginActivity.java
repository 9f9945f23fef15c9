/*
 * Launcher screen: denglu takes a View so the layout can bind it as a click handler, and it starts
 * MainActivity with the two typed fields as extras.
 */
package com.example.mytsvip.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 登录界面 (the launcher): hands the account and password to the home screen, which passes them on
 * to the archive; the back office checks them there.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	//登录界面--》主界面
	public void denglu(View v) {
		// Fields are read at tap time, so an empty field passes an empty string; this screen is
		// not finished and stays beneath home.
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		intent.putExtra("context", ((EditText) findViewById(R.id.zhanghao)).getText().toString());
		intent.putExtra("mima", ((EditText) findViewById(R.id.mima)).getText().toString());
		startActivity(intent);
	}

}
