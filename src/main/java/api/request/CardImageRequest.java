/*
 * Downloads one card image as raw bytes with a GET whose path is built from the image type, the
 * card id and the index. A missing image is returned as null instead of raising an error.
 */
package api.request;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;

public class CardImageRequest extends CsrfRequest<byte[]> {
	private String cardId;
	private String imageType;
	private int imageIndex;

	public CardImageRequest(InetSocketAddress address, String appVersion,
			List<String> cookies, String cardId, String imageType,
			int imageIndex) {
		super(address, appVersion, cookies);

		this.cardId = cardId;
		this.imageType = imageType;
		this.imageIndex = imageIndex;
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public String getPath() {
		// For example, type "image", id "abc" and index 2 give "/service/card_image/abc/2".
		return String.format("/service/card_%s/%s/%d", imageType, cardId,
				imageIndex);
	}

	@Override
	public byte[] parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		// Checked before checkStatus, which would otherwise throw ResponseException for a 404.
		if (statusCode == 404) {
			return null;
		}

		checkStatus(statusCode);

		// The bytes are returned as received, with no decoding.
		return body;
	}

	@Override
	protected boolean needsCsrfToken() {
		return false;
	}

	@Override
	public byte[] getBody() {
		return null;
	}
}
