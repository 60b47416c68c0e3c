/*
 * Static helpers for plain HTTP and file input/output: fetch a URL body as text, download a URL
 * into a file, parse a JSON array from a file, and write text to a file as UTF-8. Every method
 * catches its own exceptions, prints the stack trace and reports failure through its return value
 * (null or false) instead of throwing. Streams opened by a method are closed in its finally block,
 * mostly through closeQuietly, and the network methods also disconnect their connection there.
 */
package com.calvilor.bootanimation.downloadlogic;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public final class DownloadUtil2 {

	/**
	 * Returns the response body decoded with the platform default charset, or null if opening or
	 * reading the connection throws; only a five-second connect timeout is set, with no read
	 * timeout.
	 */
	public static String fetchText(String uri) {
		String data = null;
		HttpURLConnection conn = null;
		InputStream inStream = null;
		try {
			URL url = new URL(uri);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(5 * 1000);
			inStream = conn.getInputStream();

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			int i = -1;
			while ((i = inStream.read()) > 0) {
				bout.write(i);
			}
			data = bout.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inStream);
			if (conn != null) {
				conn.disconnect();
			}
		}

		return data;
	}

	/**
	 * Returns null when the file is null, missing or empty, or when reading or parsing fails;
	 * otherwise the whole file is read byte by byte into memory and parsed as one JSON array.
	 */
	public static JSONArray readJsonArray(File file) {
		if (file != null && file.exists() && file.length() > 0) {
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				int i = -1;
				while ((i = inputStream.read()) != -1) {
					bout.write(i);
				}
				String content = bout.toString();
				// A leading byte-order mark is not a character JSONArray accepts before the
				// opening bracket, so it is stripped before parsing.
				if (null != content && content.startsWith("\uFEFF")) {
					content = content.substring(1);
				}
				JSONArray ja = new JSONArray(content);
				return ja;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return null;
	}

	/**
	 * Replaces any existing file with the text encoded as UTF-8; returns true only when both the
	 * write and the close succeed, and false for a null file or any exception.
	 */
	public static boolean writeText(String text, File file) {
		boolean result = false;
		if (file != null) {
			if (file.exists()) {
				file.delete();
			}
			Writer writer = null;
			try {
				writer = new OutputStreamWriter(new FileOutputStream(
						file), "utf-8");
				writer.write(text.toString());
				writer.close();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(writer);
			}

		}
		return result;
	}

	/**
	 * Creates the directory if it is missing, streams the response into filepath/filename in
	 * 1024-byte chunks and returns true on success; mkdir creates only the last path element, so
	 * the parent directory must already exist.
	 */
	public static boolean downloadFile(String uri, String filepath,
			String filename) {
		// Any exception is logged and returns false.
		boolean result = false;
		HttpURLConnection conn = null;
		InputStream inStream = null;
		OutputStream outStream = null;
		File file = null;
		try {
			URL url = new URL(uri);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(5 * 1000);
			inStream = conn.getInputStream();

			File dir = new File(filepath);
			if (!dir.exists()) {
				dir.mkdir();
			}

			file = new File(dir, filename);
			// From here the file exists; if the transfer fails it is deleted again.
			file.createNewFile();

			outStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int i = -1;
			while ((i = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, i);
			}
			// Closing here, before result is set, makes a failing close count as a failed
			// download; the second close in finally has no effect on an already closed stream.
			outStream.flush();
			outStream.close();
			inStream.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(outStream);
			closeQuietly(inStream);
			if (conn != null) {
				conn.disconnect();
			}
			if (!result && file != null) {
				file.delete();
			}
		}
		return result;
	}

	/**
	 * Accepts null and prints rather than throws any IOException, so finally blocks can pass
	 * streams that were never opened.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
