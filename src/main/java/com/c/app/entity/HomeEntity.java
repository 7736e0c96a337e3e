/*
 * The home answer as Gson reads it: list.publish_sell holds the categories, each with a numeric
 * cid and a name.
 */
package com.c.app.entity;

import java.util.List;

/** The home data: the categories a supply entry is listed and published under. */
public class HomeEntity {
	public Home list;

	public static class Home {
		public List<Category> publish_sell;
	}

	public static class Category {
		public int cid;
		public String cname;
	}
}
