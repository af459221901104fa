/*
 * Sends a new card to the service in one multipart request. The constructor only stores the sync
 * data, the card and the image bytes. getBody turns them into parts in a byte array when
 * ApiRequest builds the call, and the shared MultipartBody also supplies the method and content
 * type that go with that body. Only the status of the reply is checked, and nothing is returned.
 */
package api.request;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import api.exception.ForbiddenException;
import api.exception.ServerErrorException;
import api.exception.ConflictException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.NewCardSyncData;

/**
 * Uploads a card as multipart with two JSON parts and three file parts (five with a back side). It posts to
 * "/service/m_card/" with no id and needs the CSRF token.
 */
public class SyncCardUploadRequest extends CsrfRequest<Void> {
	private NewCardSyncData syncData;
	private Card card;
	private byte[] image;
	private byte[] thumbnail;
	private byte[] binData;
	private byte[] image2;
	private byte[] thumbnail2;
	/**
	 * Shared by getBody, getMethod and getContentType, so the body, method and content type come
	 * from one instance.
	 */
	private MultipartBody multipart;
	private Gson json;

	public SyncCardUploadRequest(InetSocketAddress address, String appVersion,
			List<String> cookies, NewCardSyncData syncData, Card card,
			byte[] image, byte[] thumbnail, byte[] binData, byte[] image2, byte[] thumbnail2) {
		super(address, appVersion, cookies);
		this.multipart = new MultipartBody();
		this.json = new Gson();

		this.syncData = syncData;
		this.card = card;
		this.image = image;
		this.thumbnail = thumbnail;
		this.binData = binData;
		this.image2 = image2;
		this.thumbnail2 = thumbnail2;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The whole multipart body is built in memory and then handed to ApiRequest as one byte
		// array.
		PrintStream stream = new PrintStream(output);

		// The JSON parts come first, then the front image, its thumbnail and the bin data, then
		// the back parts, and writeEnd is called after all of them.
		multipart.writeJsonPart(stream, "SyncData", json.toJson(syncData));
		multipart.writeJsonPart(stream, "Card", json.toJson(card));
		multipart.writeFilePart(stream, "Image", "image/jpeg", image);
		multipart.writeFilePart(stream, "Thumbnail", "image/jpeg", thumbnail);
		// The bin data are labelled image/tiff, while the other file parts are labelled
		// image/jpeg.
		multipart.writeFilePart(stream, "Bin", "image/tiff", binData);
		// The back side's parts follow only when the card has a back image.
		multipart.writeFilePart(stream, "Image2", "image/jpeg", image2);
		multipart.writeFilePart(stream, "Thumbnail2", "image/jpeg", thumbnail2);
		multipart.writeEnd(stream);
		// Flushes so any text PrintStream still holds reaches the buffer before toByteArray.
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
		return null;
	}

	@Override
	public String getPath() {
		return "/service/m_card/";
	}

	@Override
	public Void parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		// Only 200 and 204 pass. With no earlier check here, a 404 becomes ResponseException, not
		// NotFoundException.
		checkStatus(statusCode);

		return null;
	}

	@Override
	protected boolean needsCsrfToken() {
		return true;
	}
}
