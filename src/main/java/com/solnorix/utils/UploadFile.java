/*
 * Sends the file as a multipart POST body written by hand: one boundary line, the part headers,
 * the raw file bytes, then the closing boundary. The response body is read only for status 200 and
 * is returned as UTF-8 text. Any IOException, whether on connect, while writing or while reading,
 * is printed and gives null.
 */
package com.solnorix.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a picture to the given address as a multipart form (field "file") and returns the
 * server's answer, or null when the upload fails.
 */
public class UploadFile {

	/**
	 * The same value goes into the Content-Type header, the opening line and the closing line of
	 * the body; these three must match for the part to be found.
	 */
	private static final String BOUNDARY = "----SolnorixUploadBoundary";

	public String uploadImage(String url, String filePath) {
		File file = new File(filePath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Both streams are closed before getResponseCode, so the whole body is sent before the
			// status is read.
			try (DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				 InputStream in = new FileInputStream(file)) {
				out.writeBytes("--" + BOUNDARY + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
				out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				// A boundary followed by "--" ends the multipart body.
				out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			}
			// Any status other than 200, including other 2xx codes, gives null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					result.write(buffer, 0, n);
				}
				return result.toString("UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
