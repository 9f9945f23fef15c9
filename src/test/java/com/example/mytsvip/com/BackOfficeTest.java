/*
 * Binds a BackOffice HttpServer with the data in stubs/backoffice before every test without
 * starting it, so each test decides when, or whether, the site answers. The server is closed after
 * each test. The helpers walk the app from sign-in through to the archive list.
 */
package com.example.mytsvip.com;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backoffice.BackOffice;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;

/** Tests that reach the back-office stand-in: bound before each test, started by the test. */
abstract class BackOfficeTest {

	HttpServer site;

	@Before
	public void bindSite() throws Exception {
		// The path is relative, so tests must run from the project root.
		site = BackOffice.create(80, Paths.get("stubs/backoffice"));
	}

	@After
	public void stopSite() {
		site.stop(0);
	}

	/** Opens the archive from home's 上传 button with the signed-in account. */
	static DanganActivity archive(String account, String password) {
		MainActivity home = App.signIn(account, password);
		home.findViewById(R.id.button5).performClick();
		return App.next(home, DanganActivity.class);
	}

	/** Taps 显示 once the archive has read the site, and returns the list's adapter. */
	static ListAdapter shown(DanganActivity archive) throws InterruptedException {
		// Joins the archive's background work first, so 显示 acts on what it read.
		App.awaitWork();
		App.click(archive, "显示");
		return ((ListView) archive.findViewById(R.id.list_view)).getAdapter();
	}

	/** An archive whose 记住密码 was ticked while its sign-in waited for the site, which then starts. */
	DanganActivity remembered() throws InterruptedException {
		// HttpServer.start throws IllegalStateException on a server already started, so call this
		// only in tests that have not started the site themselves.
		DanganActivity archive = archive("demo", "demo123");
		archive.findViewById(R.id.cb_auto).performClick();
		site.start();
		App.awaitWork();
		return archive;
	}

	static String field(ListAdapter list, int row, int id) {
		// A null convertView makes the adapter build a fresh row for the lookup.
		View view = list.getView(row, null, null);
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
