/*
 * Updates an existing card as a multipart upload addressed by its sync id. getBody writes the
 * SyncData and the Card as JSON parts, and the back image and its thumbnail as file parts, into
 * one byte array. The same MultipartBody instance also supplies the method and the content type. A
 * 404 is raised as NotFoundException before the common status check.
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
import api.exception.NotFoundException;
import api.exception.UnauthorizedException;
import api.exception.LicenseException;
import api.exception.ResponseException;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.SyncData;

public class SyncCardRequest extends CsrfRequest<Void> {
	private SyncData syncData;
	private Card card;
	private byte[] image2;
	private byte[] thumbnail2;
	/**
	 * One instance per request; getBody, getMethod and getContentType all read it, which keeps the
	 * three consistent.
	 */
	private MultipartBody multipart;
	private Gson json;

	public SyncCardRequest(InetSocketAddress address, String appVersion,
			List<String> cookies, SyncData syncData, Card card, byte[] image2, byte[] thumbnail2) {
		super(address, appVersion, cookies);
		this.multipart = new MultipartBody();
		this.json = new Gson();

		this.syncData = syncData;
		this.card = card;
		this.image2 = image2;
		this.thumbnail2 = thumbnail2;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(output);

		// Parts are written in a fixed order: the two JSON parts, then the two file parts, with
		// writeEnd called only after all of them.
		multipart.writeJsonPart(stream, "SyncData", json.toJson(syncData));
		multipart.writeJsonPart(stream, "Card", json.toJson(card));
		// A changed back image goes along as Image2 and Thumbnail2.
		multipart.writeFilePart(stream, "Image2", "image/jpeg", image2);
		multipart.writeFilePart(stream, "Thumbnail2", "image/jpeg", thumbnail2);
		multipart.writeEnd(stream);
		// Pushes any text that PrintStream still holds into the buffer before the bytes are taken.
		stream.flush();

		return output.toByteArray();
	}

	@Override
	public String getMethod() {
		// The method is taken from the same MultipartBody that writes the body.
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
		// For example, sync id "s1" gives "/service/m_card/s1".
		return "/service/m_card/" + syncData.getSync_id();
	}

	@Override
	public Void parseResponse(int statusCode, ResponseHeaders headers,
			byte[] body) throws ConflictException, ForbiddenException, NotFoundException,
			LicenseException, ServerErrorException, UnauthorizedException,
			ResponseException {

		// 404 is raised as NotFoundException here instead of the ResponseException that checkStatus
		// would throw.
		if (statusCode == 404) {
			throw new NotFoundException();
		}

		checkStatus(statusCode);

		return null;
	}

	@Override
	protected boolean needsCsrfToken() {
		// Flagged as needing the CSRF token, like the other writes.
		return true;
	}
}
