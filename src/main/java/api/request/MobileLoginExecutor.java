/*
 * Runs requests built by a RequestFactory inside a valid session. It tries the stored cookies
 * first. When there are none, or on a 401, it calls MobileLoginRequest, saves the new cookies
 * through the RequestContext and builds the request again. Every request goes through send, which
 * records it as current under a lock, so cancel can reach whichever request is running, the login
 * included. After cancel, every further send fails, so the executor cannot be reused.
 */
package api.request;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

import api.exception.ApiException;
import api.exception.ForbiddenException;
import api.exception.ConflictException;
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;
import upload.UploadException;

/**
 * Runs a session request with the stored cookies. When no cookies are stored, or the server
 * answers 401 (session expired), it logs in again with the mobile token, stores the new cookies
 * and sends the request once more.
 */
public class MobileLoginExecutor<T> {
	/**
	 * Guards current and cancelled together, so cancel and send always see a consistent pair.
	 */
	private final Object lock = new Object();
	private ApiRequest<?> current;
	private boolean cancelled = false;

	public MobileLoginExecutor() {
	}

	public T execute(RequestContext context, RequestFactory<T> factory)
			throws ApiException, ConflictException, ForbiddenException,
			BadRequestException, NotFoundException, CardException,
			LicenseException, UnauthorizedException, ParseException, JSONException,
			UploadException {

		List<String> cookies = context.getCookies();

		// An empty list counts as no session and goes straight to login.
		if (cookies != null && !cookies.isEmpty()) {
			try {
				// Other exceptions from this attempt go to the caller; only UnauthorizedException
				// leads to a new login.
				return send(factory.create(context.getProxyAddress(),
						context.getAppVersion(), cookies));
			} catch (UnauthorizedException e) {
				// The session expired: log in again below.
			}
		}

		// A 401 from the login itself is not caught, so an unknown mobile token reaches the
		// caller.
		cookies = login(context);

		// A second 401 goes to the caller.
		return send(factory.create(context.getProxyAddress(),
				context.getAppVersion(), cookies));
	}

	/*
	 * Logs in with the mobile token and unique id and stores the cookies it gets.
	 */
	private List<String> login(RequestContext context) throws ApiException,
			ConflictException, ForbiddenException, BadRequestException, NotFoundException,
			CardException, LicenseException, UnauthorizedException, ParseException,
			JSONException, UploadException {
		MobileLoginRequest request = new MobileLoginRequest(
				context.getProxyAddress(), context.getAppVersion(),
				context.getMobileToken(), context.getUniqueId());

		List<String> cookies = send(request);
		context.saveCookies(cookies);
		return cookies;
	}

	private <R> R send(ApiRequest<R> request) throws ApiException,
			ConflictException, ForbiddenException, BadRequestException, NotFoundException,
			CardException, LicenseException, UnauthorizedException, ParseException,
			JSONException, UploadException {
		synchronized (lock) {
			// Checking cancelled and setting current in one block means cancel either stops this
			// send here or finds the request and cancels it.
			if (cancelled) {
				throw new ApiException();
			}
			current = request;
		}

		try {
			return request.execute();
		} finally {
			synchronized (lock) {
				current = null;
			}
		}
	}

	/**
	 * Cancels the request in progress; later attempts of this executor fail with ApiException.
	 */
	public void cancel() {
		ApiRequest<?> request;
		synchronized (lock) {
			cancelled = true;
			request = current;
		}

		// request.cancel() runs outside the lock, so a slow cancel cannot keep send from finishing
		// its bookkeeping.
		if (request != null) {
			request.cancel();
		}
	}
}
