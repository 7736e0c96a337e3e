/*
 * Shared helpers: a single loading dialog kept in a static field, toasts on the application
 * context, a form post that never throws, and a Gson parse that never throws. A failed post gives
 * "" and Gson parses "" as null, so callers only have to check for a null result.
 */
package com.check.library.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.check.library.application.ThisApplication;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.apache.http.message.BasicNameValuePair;

public class Util {
	private static ProgressDialog loadingDialog;

	public static void showLoadingDialog(Context context, String msg, boolean cancelable) {
		// Only one dialog is tracked, so any previous one is dismissed first rather than left on
		// screen with no reference to it.
		cancelLoadingDialog();
		loadingDialog = ProgressDialog.show(context, null, msg, true, cancelable);
	}

	public static void cancelLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public static void Toasts(String text) {
		Toast.makeText(ThisApplication.instance, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts action and params as a form, each value as the caller gives it, and returns the
	 * answer's text, or "" on any failure.
	 */
	public static String commonHttpPost(String url, List<BasicNameValuePair> params, String action) {
		// Values go in as given, so they must already be form-encoded; a raw '&' or '=' would
		// split or shift a field. With action "show" and id 8 the body is action=show&id=8.
		StringBuilder body = new StringBuilder("action=" + action);
		for (BasicNameValuePair p : params)
			body.append('&').append(p.getName()).append('=').append(p.getValue());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Writing a body makes HttpURLConnection send a POST.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			// \\A matches only at the start of input, so one next() returns the whole answer, and
			// an empty answer gives "".
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			String result = in.hasNext() ? in.next() : "";
			in.close();
			return result;
		} catch (Exception e) {
			return "";
		}
	}

	/** The JSON text as an object of the given class, or null when it can't be read. */
	public static Object parsonHttp(String json, Class<?> type) {
		try {
			return new Gson().fromJson(json, type);
		} catch (Exception e) {
			return null;
		}
	}

	public static void activity_In(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
