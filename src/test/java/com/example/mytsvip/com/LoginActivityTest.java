/*
 * Signing in must start MainActivity with the typed account in extra "context" and the password in
 * "mima", both unchanged.
 */
package com.example.mytsvip.com;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void signInOpensHomeWithAccountAndPassword() {
		MainActivity home = App.signIn("demo", "demo123");
		assertEquals("demo", home.getIntent().getStringExtra("context"));
		assertEquals("demo123", home.getIntent().getStringExtra("mima"));
	}
}
