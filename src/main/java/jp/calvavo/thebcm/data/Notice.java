package jp.calvavo.thebcm.data;

/**
 * One announcement or notice from the server: title, date text, message and an optional URL
 * (null or empty when the entry links nowhere).
 */
public class Notice {
	private String title;
	private String date;
	private String message;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}
}
