/*
 * Makes GET, POST and download-to-file calls on HttpURLConnection. Every call opens a fresh
 * connection through open. read then takes the status into lastResponse, buffers the whole body
 * and disconnects. lastResponse is shared instance state, so getLastResponse reports the most
 * recent call on this client.
 */
package com.dradato.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

/**
 * A small HTTP client on HttpURLConnection. get and post read bodies for error replies too, so
 * callers can read the backend's message; getToFile throws on them. getLastResponse() gives the
 * status of the last call.
 */
public class HTTPClient {

	int lastResponse = 0;

	public String get(String url) throws IOException {
		return new String(read(open(url)), "UTF-8");
	}

	public String post(String url, HttpEntity entity) throws IOException {
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		if (entity.getContentType() != null) {
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
		}
		OutputStream out = connection.getOutputStream();
		try {
			entity.writeTo(out);
		} finally {
			out.close();
		}
		return new String(read(connection), "UTF-8");
	}

	public void getToFile(String url, String path) throws IOException {
		byte[] body = read(open(url));
		// The status is known only after read has run, so the check comes here; an error reply
		// never creates or truncates the file at path.
		if (lastResponse >= 400) {
			throw new IOException("HTTP " + lastResponse + " for " + url);
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	public int getLastResponse() {
		return lastResponse;
	}

	public void close() {
	}

	HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		return connection;
	}

	byte[] read(HttpURLConnection connection) throws IOException {
		try {
			lastResponse = connection.getResponseCode();
			// From 400 up the body comes from the error stream, so get and post return the
			// server's message instead of throwing. getErrorStream may give null when there is no
			// body, which the null check turns into an empty result.
			InputStream in = lastResponse < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				// The loop ends when read returns -1 at end of stream.
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			return body.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
