/*
 * Uploads one JPEG image with a language field as a multipart POST and maps the JSON answer onto
 * OCRCard with Gson. A single MultipartBody supplies the method, the content type and the body, so
 * the boundary in the header always matches the one in the body. No cookies are sent, so no
 * session is needed first.
 */
package api.request;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import android.content.Context;

import com.google.gson.Gson;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import app.db.AppPreferences;
import jp.calvavo.thebcm.data.OCRCard;

/**
 * Sends a card photo (JPEG) to the OCR service and returns the fields it read. The language part
 * is "1" for Japanese and "2" for English. No login is needed; the proxy setting comes from the
 * app preferences.
 */
public class CardOcrRequest extends BaseServiceRequest<OCRCard> {
	private String language;
	private byte[] image;
	private MultipartBody multipart;
	private Gson json;

	public CardOcrRequest(Context context, String appVersion, String language,
			byte[] image) {
		// A new HTTP session is created from the preferences only to take its address, and this
		// happens on every construction.
		super(new AppPreferences(context).createHttpSession().getAddress(),
				appVersion);
		// Kept in a field because getContentType and getBody must use the same boundary; a second
		// instance would pick a different one.
		this.multipart = new MultipartBody();
		this.json = new Gson();

		this.language = language;
		this.image = image;
	}

	@Override
	public byte[] getBody() {
		// The body is rebuilt on each call, and the text parts use the PrintStream's platform
		// default charset.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(output);

		multipart.writeTextPart(stream, "language", language);
		// A null image writes no file part, leaving a body with only the language part.
		multipart.writeFilePart(stream, "Image", "image/jpeg", image);
		multipart.writeEnd(stream);
		// Flushed before the bytes are taken, so everything printed has reached the byte buffer.
		stream.flush();

		return output.toByteArray();
	}

	@Override
	public String getMethod() {
		return multipart.getMethod();
	}

	@Override
	public String getContentType() {
		return multipart.getContentType();
	}

	@Override
	public Map<String, String> getFormParams() {
		// Null because the fields travel in the multipart body, not as form parameters.
		return null;
	}

	@Override
	public String getPath() {
		return "/service/card_ocr/";
	}

	@Override
	public OCRCard parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		// The status is checked before parsing, so an error page is never read as an OCRCard.
		checkStatus(statusCode);

		String str = new String(body);
		// Fields absent from the JSON stay at their Java defaults in the OCRCard.
		return json.fromJson(str, OCRCard.class);
	}

	@Override
	protected List<String> getCookies() {
		return null;
	}
}
