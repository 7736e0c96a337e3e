/*
 * One list page as Gson reads it: code and msg from the answer, and list holding its rows, null
 * when absent.
 */
package com.c.app.entity;

import java.util.List;

/** One page of a list as the server answers it. */
public class NewsEntity {
	private String code, msg;
	public List<Newslist> list;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public static class Newslist {
		public String id, title, intro, thumb, linkurl;
	}
}
