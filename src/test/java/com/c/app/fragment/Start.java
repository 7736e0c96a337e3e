/*
 * Prints what each page shows instead of asserting anything. There is no @Before here, so that
 * server must already be running. It reuses AppTest's helpers on an instance and prints each
 * list's tag and its entry rows, skipping the header and footer because they lack a title view. It
 * then prints the form's categories.
 */
package com.c.app.fragment;

import android.widget.*;

import com.Ccpxapp.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host's part under Robolectric: starts MainActivity against the server that baseposturl
 * names, lets it load and prints what each page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		AppTest host = new AppTest();
		host.startMain();
		for (int i = 0; i < 5; i++) {
			ListView list = AppTest.list(host.showList(i));
			System.out.println("== " + list.getTag());
			for (int r = 0; r < list.getChildCount(); r++)
				if (list.getChildAt(r).findViewById(R.id.item_content_title) != null)
					System.out.println(AppTest.row(list.getChildAt(r)));
		}
		Spinner categories = host.showForm().findViewById(R.id.gongying_fenlei_spinner);
		System.out.print("== publish, categories:");
		for (int i = 0; i < categories.getCount(); i++)
			System.out.print(" " + categories.getItemAtPosition(i));
		System.out.println();
	}
}
