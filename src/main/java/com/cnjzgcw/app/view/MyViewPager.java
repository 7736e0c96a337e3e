/*
 * A ViewPager that adds nothing and declares only the constructor taking a Context.
 */
package com.cnjzgcw.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class MyViewPager extends ViewPager {
	public MyViewPager(Context context) {
		super(context);
	}
}
