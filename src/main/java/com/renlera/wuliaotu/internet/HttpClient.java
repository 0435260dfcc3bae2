package com.renlera.wuliaotu.internet;

import com.renlera.wuliaotu.SystemException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务器的HTTP客户端。Plain java.net.HttpURLConnection, so the JVM proxy settings
 * (http.proxyHost/http.proxyPort) apply. Every failure (no connection, a reply that is not 2xx, a
 * body that is not JSON) becomes a SystemException.
 */
public class HttpClient {
	private static final String CHARSET = "UTF-8";
	/**
	 * Milliseconds: 10 s to connect, 30 s between reads of the reply.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/** 表单方式POST(application/x-www-form-urlencoded, UTF-8) */
	public Response post(String url, PostParameter[] params) throws SystemException {
		StringBuilder body = new StringBuilder();
		try {
			for (PostParameter p : params) {
				// '&' goes only between pairs, so an empty params array sends an empty body.
				if (body.length() > 0) {
					body.append('&');
				}
				// Both name and value are URL-encoded as UTF-8; a space becomes '+'.
				body.append(URLEncoder.encode(p.getName(), CHARSET)).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), CHARSET));
			}
			return send(url, "application/x-www-form-urlencoded; charset=UTF-8",
					body.toString().getBytes(CHARSET), null, null);
		} catch (IOException e) {
			// A SystemException from send is not an IOException, so it passes through unwrapped.
			throw new SystemException("请求失败: " + url, e);
		}
	}

	/** multipart/form-data方式上传文件，文件放在字段fileField里 */
	public Response multPartURL(String fileField, String url, PostParameter[] params, File file)
			throws SystemException {
		// The time stamp makes it unlikely that the boundary text appears inside the file bytes.
		String boundary = "----wuliaotu" + System.currentTimeMillis();
		StringBuilder head = new StringBuilder();
		for (PostParameter p : params) {
			head.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(p.getName()).append("\"\r\n")
					.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
					.append(p.getValue() == null ? "" : p.getValue()).append("\r\n");
		}
		// Guessed from the file extension; an unknown extension falls back to
		// application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		head.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(fileField)
				.append("\"; filename=\"").append(file.getName()).append("\"\r\n")
				.append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
				.append("\r\n\r\n");
		// The closing boundary ends with "--" and is written right after the file bytes.
		String tail = "\r\n--" + boundary + "--\r\n";
		try {
			return send(url, "multipart/form-data; boundary=" + boundary,
					head.toString().getBytes(CHARSET), file, tail.getBytes(CHARSET));
		} catch (IOException e) {
			throw new SystemException("上传失败: " + url, e);
		}
	}

	private Response send(String url, String contentType, byte[] head, File file, byte[] tail)
			throws IOException, SystemException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			// The body goes out in this order: head, then the file streamed in 8 KB chunks, then
			// tail. With no file, tail is never written.
			OutputStream out = conn.getOutputStream();
			out.write(head);
			if (file != null) {
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write(tail);
			}
			out.close();
			// Closing the output finishes the request; getResponseCode then waits for the reply.
			int code = conn.getResponseCode();
			// Checked before reading, because an error reply's body is not available from
			// getInputStream.
			if (code < 200 || code > 299) {
				throw new SystemException("服务器错误 " + code + ": " + url);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			return new Response(body.toString(CHARSET));
		} finally {
			// Runs on every path, including the non-2xx error thrown above.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/** 服务器的应答 */
	public static class Response {
		private final String body;

		Response(String body) {
			this.body = body;
		}

		public JSONObject asJSONObject() throws SystemException {
			try {
				return new JSONObject(body);
			} catch (JSONException e) {
				// At most 80 characters of the body go into the message.
				throw new SystemException("不是JSON数据: "
						+ (body.length() > 80 ? body.substring(0, 80) : body), e);
			}
		}
	}
}
