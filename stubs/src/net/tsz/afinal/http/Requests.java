/*
 * Part of the stand-in for the outside library afinal (not a class of the real library): the request
 * body writing that FinalHttp needs from AjaxParams, kept in AjaxParams' package.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public final class Requests {
	private Requests() {
	}

	/** A copy of the params as they are now. */
	public static AjaxParams copy(AjaxParams params) {
		return params.copy();
	}

	/** Sets the content type on the connection and writes the params as the request body. */
	public static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
		if (!params.isMultipart()) {
			byte[] body = params.toString().getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return;
		}
		String boundary = "----afinal" + Long.toHexString(System.nanoTime());
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
				write(out, "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				write(out, entry.getValue());
				write(out, "\r\n");
			}
			for (Map.Entry<String, Object> entry : params.fileParams.entrySet()) {
				Object value = entry.getValue();
				String fileName = value instanceof File ? ((File) value).getName() : entry.getKey();
				write(out, "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ fileName + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n");
				InputStream in = value instanceof File ? new FileInputStream((File) value) : (InputStream) value;
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				write(out, "\r\n");
			}
			write(out, "--" + boundary + "--\r\n");
		} finally {
			out.close();
		}
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
