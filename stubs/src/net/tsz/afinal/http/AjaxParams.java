/*
 * Stand-in for the outside library afinal (net.tsz.afinal.http.AjaxParams), which no registry serves.
 * Written from the app's calls only: put(String,String), put(String,File), put(String,InputStream),
 * removeAll() and toString().
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters: text fields, and files or streams that make the request multipart/form-data.
 * A later put under the same key replaces the earlier value.
 */
public class AjaxParams {
	final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	/** File or InputStream values, sent as file parts. */
	final LinkedHashMap<String, Object> fileParams = new LinkedHashMap<String, Object>();

	public AjaxParams() {
	}

	/** A copy taken when a request is made, so later changes to this object do not reach it. */
	AjaxParams copy() {
		AjaxParams copy = new AjaxParams();
		copy.urlParams.putAll(urlParams);
		copy.fileParams.putAll(fileParams);
		return copy;
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			fileParams.remove(key);
			urlParams.put(key, value);
		}
	}

	/** @throws FileNotFoundException when the file is not there */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		urlParams.remove(key);
		fileParams.put(key, file);
	}

	/** The stream is read when the request is sent; its part is named after the key. */
	public void put(String key, InputStream stream) {
		if (key != null && stream != null) {
			urlParams.remove(key);
			fileParams.put(key, stream);
		}
	}

	public void removeAll() {
		urlParams.clear();
		fileParams.clear();
	}

	boolean isMultipart() {
		return !fileParams.isEmpty();
	}

	/** The text fields as a url-encoded query string (UTF-8), e.g. {@code p=%7B%7D&s=abc}. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
