/*
 * Gson fills these fields by name from the JSON answer. list is null when the answer has none.
 */
package com.c.app.entity;

/** The server's answer to "show" (an entry's title and content) and to "publish". */
public class AboutUsEntity {
	private String code;
	public Content list;

	public String getCode() {
		return code;
	}

	public static class Content {
		public String title, content;
	}
}
