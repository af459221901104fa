/*
 * Sends one HTTP call through OkHttp and turns the reply into a typed result. Subclasses supply
 * each piece through the abstract getters, and buildRequest asks for them in turn to assemble the
 * URL, headers, body and cookies. execute sends the call on the calling thread and hands the
 * status, headers and body bytes to parseResponse. The cancelled flag and the lock object link
 * execute with cancel: the lock tags the call so cancel can stop it from another thread, and the
 * flag decides whether an I/O failure is reported as a cancellation or as a connection error.
 */
package api.request;

import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import com.google.gson.Gson;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.ConnectionException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import app.common.Utils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import okio.BufferedSink;
import upload.UploadException;

/**
 * HTTPリクエストを送るクラス
 * 
 */
public abstract class ApiRequest<T> {
	/**
	 * Each request has its own client, so the timeouts and proxy set in buildRequest apply to this
	 * request alone.
	 */
	private OkHttpClient client;
	private Object lock;
	private InetSocketAddress address;
	/**
	 * Guarded by this object's monitor and never cleared once set, so after cancel any later
	 * execute fails in buildRequest with ApiException.
	 */
	private boolean cancelled;
	private Gson json;
	/**
	 * Streaming body, used only when getInputStream is non-null. buildRequest first checks that
	 * the length and type getters are not null, so the unboxing in contentLength cannot fail.
	 */
	private RequestBody body = new RequestBody() {

		@Override
		public long contentLength() {
			return getContentLength();
		}

		@Override
		public MediaType contentType() {
			return MediaType.parse(getContentType());
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			OutputStream output = sink.outputStream();

			// getInputStream is called again at write time instead of reusing the stream seen in
			// buildRequest, so the data come from whatever it returns when OkHttp writes the body.
			InputStream input = getInputStream();
			byte buf[] = new byte[16 * 1024];

			// Copies in 16 KiB chunks until read returns -1 at the end of the stream.
			while (true) {
				int len = input.read(buf);
				if (len < 0) {
					break;
				}
				output.write(buf, 0, len);
			}
		}

	};

	/**
	 * コンストラクタ
	 */
	public ApiRequest() {
		client = new OkHttpClient();
		lock = new Object();
		address = null;
		cancelled = false;
		json = new Gson();
	}

	/**
	 * コンストラクタ
	 */
	public ApiRequest(InetSocketAddress address) {
		this();

		this.address = address;
	}

	/*
	 * HTTPリクエストを構築する
	 */
	private synchronized Request buildRequest() throws ApiException,
			UnsupportedEncodingException {
		if (isCancelled()) {
			throw new ApiException();
		}

		// Connect, write and read each get 30 seconds.
		client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
		client.setWriteTimeout(30000, TimeUnit.MILLISECONDS);
		client.setReadTimeout(30000, TimeUnit.MILLISECONDS);

		// With no address the client connects directly; with one, all traffic goes through it as
		// an HTTP proxy.
		if (address != null) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
			client.setProxy(proxy);
		}

		String method = getMethod();
		StringBuffer buffer = new StringBuffer();

		buffer.append(getBaseUrl());
		buffer.append(getPath());

		Map<String, String> queryParams = getQueryParams();
		// Only values are URL-encoded, as UTF-8, and names go in as given. A non-null but empty
		// map still adds a bare "?".
		if (queryParams != null) {
			buffer.append("?");

			int count = queryParams.size();
			for (String name : queryParams.keySet()) {
				String value = queryParams.get(name);
				buffer.append(name);
				buffer.append('=');
				buffer.append(URLEncoder.encode(value, "UTF-8"));

				// count holds the entries not yet written, so an ampersand follows every entry
				// except the last. With two params it goes from 2 to 1 after the first (ampersand
				// added) and from 1 to 0 after the second (none), giving "?a=1&b=2".
				if (--count >= 1) {
					buffer.append('&');
				}
			}
		}

		Request.Builder builder = new Request.Builder();

		// cancel() uses this tag to find the request
		builder.tag(lock);
		builder.url(buffer.toString());

		Map<String, String> headers = getHeaders();
		if (headers != null) {
			for (String name : headers.keySet()) {
				builder.addHeader(name, headers.get(name));
			}
		}

		// GET and DELETE send no body, so the body getters are consulted only for other methods.
		if ("GET".equals(method)) {
			;
		} else if ("DELETE".equals(method)) {
			builder.delete();
		} else {
			RequestBody body;

			byte[] byteArray = getBody();
			InputStream input = getInputStream();
			Map<String, String> formParams = getFormParams();

			// The first non-null source wins, in this order: stream, byte array, form params.
			// getBody and getFormParams are still called when a stream is present. If all three
			// are null, an IllegalArgumentException is thrown.
			if (input != null) {
				if (getContentLength() == null) {
					throw new IllegalArgumentException(
							"Content-Length is required");
				}

				if (getContentType() == null) {
					throw new IllegalArgumentException("MIME type is required");
				}

				body = this.body;
			} else if (byteArray != null) {
				if (getContentType() == null) {
					throw new IllegalArgumentException("MIME type is required");
				}

				body = RequestBody.create(MediaType.parse(getContentType()),
						byteArray);
			} else if (formParams != null) {
				FormEncodingBuilder formBuilder = new FormEncodingBuilder();

				for (String name : formParams.keySet()) {
					formBuilder.add(name, formParams.get(name));
				}

				body = formBuilder.build();
			} else {
				throw new IllegalArgumentException("Post data not found");
			}

			builder.method(method, body);
		}

		// Each cookie string becomes its own Cookie header instead of one joined header.
		List<String> cookies = getCookies();
		if (cookies != null) {
			for (String cookie : cookies) {
				builder.addHeader("Cookie", cookie);
			}
		}

		return builder.build();
	}

	/**
	 * HTTPリクエストがキャンセルされたか？
	 * 
	 * @return キャンセルされていればtrue
	 */
	public synchronized boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Encodes the Gson output with the platform default charset.
	 */
	protected byte[] toJsonBytes(Object o) {
		String str = json.toJson(o);
		return str.getBytes();
	}

	/**
	 * HTTPレスポンスなどの結果
	 * 
	 * @param statusCode
	 *            HTTPステータスコード
	 * @param headers
	 *            HTTPレスポンスヘッダ
	 * @param body
	 *            HTTPレスポンスボディ(空もありうる)
	 * @throws ConflictException
	 * @throws ResponseException
	 * @throws BadRequestException
	 * @throws NotFoundException
	 * @throws UnauthorizedException
	 * @throws CardException
	 */
	public abstract T parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, BadRequestException,
			ForbiddenException, NotFoundException, LicenseException,
			ServerErrorException, UnauthorizedException, ResponseException,
			CardException, ParseException, JSONException, UploadException;

	/**
	 * HTTPリクエストを送信する
	 * 
	 * @return HTTPレスポンスや、結果に変換したオブジェクト
	 * @throws ApiException
	 * @throws ConflictException
	 * @throws ConnectionException
	 * @throws ResponseException
	 * @throws UploadException
	 */
	public T execute() throws ApiException, ConflictException, ConnectionException,
			ForbiddenException, BadRequestException, NotFoundException, CardException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException, ParseException, JSONException, UploadException {
		long start = System.currentTimeMillis();

		try {
			Request request = buildRequest();
			Response response = client.newCall(request).execute();

			int status = response.code();
			ResponseHeaders headers = new ResponseHeaders();

			for (int i = 0; i < response.headers().size(); i++) {
				headers.add(response.headers().name(i),
						response.headers().value(i));
			}

			// The whole body is read into memory, and parseResponse receives it even for error
			// codes.
			byte[] data = response.body().bytes();

			long time = System.currentTimeMillis() - start;

			// Logs the status, the elapsed milliseconds, the method and the URL without its query
			// string.
			Utils.logDebug(status + " " + time + " " + getMethod() + " "
					+ getBaseUrl() + getPath());
			return parseResponse(status, headers, data);
		} catch (IOException e) {
			if (isCancelled()) {
				throw new ApiException();
			} else {
				throw new ConnectionException();
			}
		}
	}

	/**
	 * HTTPリクエストをキャンセルする
	 */
	public synchronized void cancel() {
		// The flag is set before the call is cancelled, so execute already treats the resulting
		// IOException as a cancellation.
		cancelled = true;

		try {
			client.cancel(lock);
		} catch (NetworkOnMainThreadException ignore) {
		}
	}

	public abstract Map<String, String> getFormParams();

	public abstract String getBaseUrl();

	public abstract String getPath();

	public abstract String getMethod();

	public abstract Map<String, String> getHeaders();

	public abstract byte[] getBody();

	public abstract String getContentType();

	/**
	 * A non-null stream takes priority over getBody and getFormParams, and then getContentLength
	 * and getContentType must both be non-null.
	 */
	public abstract InputStream getInputStream();

	public abstract Long getContentLength();

	protected abstract List<String> getCookies();

	public abstract Map<String, String> getQueryParams();
}
