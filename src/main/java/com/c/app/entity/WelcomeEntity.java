/*
 * The welcome answer as Gson reads it, nesting the two list-row image URLs under list.ui.listpic.
 */
package com.c.app.entity;

/** The welcome data: the images every list row shows. */
public class WelcomeEntity {
	public Welcome list;

	public static class Welcome {
		public Ui ui;
	}

	public static class Ui {
		public ListPic listpic;
	}

	public static class ListPic {
		public String listsign, listbg;
	}
}
