/*
 * Holds one random boundary and writes the parts of a multipart/form-data body around it. Each
 * part opens with --boundary and ends with CRLF, and the body ends with --boundary--. The caller
 * must write all parts before writeEnd and send getContentType with the body, since the header
 * carries the same boundary.
 */
package api.request;

import java.io.PrintStream;
import java.security.SecureRandom;

/**
 * Writes a multipart/form-data body part by part. One instance gives the method, the content type
 * with its boundary, and the parts, so they always agree.
 */
public class MultipartBody {
	private static final String CRLF = "\r\n";

	/**
	 * Fixed for the life of the instance; every part and the content type must use it.
	 */
	private String boundary;

	public MultipartBody() {
		// A random boundary, so no JSON text or image data is likely to contain it.
		SecureRandom random = new SecureRandom();
		StringBuilder builder = new StringBuilder("----MultipartBoundary");
		// 16 hex digits give 64 random bits, so the boundary is always 37 characters: the
		// 21-character prefix plus those digits.
		for (int i = 0; i < 16; i++) {
			builder.append(Integer.toHexString(random.nextInt(16)));
		}
		boundary = builder.toString();
	}

	/**
	 * Creating and updating both send with POST.
	 */
	public String getMethod() {
		return "POST";
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * Writes one application/json part. The text is encoded with the stream's charset.
	 */
	public void writeJsonPart(PrintStream stream, String name, String json) {
		// The CRLF printed after each part's content ends that part before the next delimiter
		// line.
		stream.print("--" + boundary + CRLF);
		stream.print("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
		stream.print("Content-Type: application/json" + CRLF);
		// The blank line separates the part headers from the content.
		stream.print(CRLF);
		stream.print(json);
		stream.print(CRLF);
	}

	/**
	 * Writes one text/plain part.
	 */
	public void writeTextPart(PrintStream stream, String name, String text) {
		stream.print("--" + boundary + CRLF);
		stream.print("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
		stream.print("Content-Type: text/plain" + CRLF);
		stream.print(CRLF);
		stream.print(text);
		stream.print(CRLF);
	}

	/**
	 * Writes one file part with the given MIME type. Null data writes no part at all.
	 */
	public void writeFilePart(PrintStream stream, String name, String mime,
			byte[] data) {
		if (data == null) {
			return;
		}

		stream.print("--" + boundary + CRLF);
		stream.print("Content-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + name + "\"" + CRLF);
		stream.print("Content-Type: " + mime + CRLF);
		stream.print(CRLF);
		// Raw bytes go through write, not print, so binary data is not run through a charset.
		stream.write(data, 0, data.length);
		stream.print(CRLF);
	}

	/**
	 * Writes the closing boundary; no part may follow.
	 */
	public void writeEnd(PrintStream stream) {
		stream.print("--" + boundary + "--" + CRLF);
	}
}
