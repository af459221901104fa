/*
 * Holds extra card details: visit date, place, subject and memo; modify, create and creator
 * fields; mark and extmark flags; rank, image type, recognition side and two image file names.
 * Every field is private and has no accessor.
 */
package jp.calvavo.thebcm.data;

public class CardExt {
	private String visitdate = "";
	private String visitplace = "";
	private String visitsubject = "";
	private String visitmemark = "";
	private String visitmemo = "";

	private String modifydateTime = "";
	private String createdatetime = "";
	private String creator = "";

	private boolean mark1 = false;
	private boolean mark2 = false;
	private boolean mark3 = false;
	private boolean mark4 = false;
	private boolean mark5 = false;
	private boolean mark6 = false;
	private boolean mark7 = false;
	private boolean mark8 = false;

	private boolean extmark1 = false;
	private boolean extmark2 = false;
	private boolean extmark4 = false;
	private boolean extmark5 = false;
	private boolean extmark6 = false;
	private boolean extmark7 = false;
	private boolean extmark8 = false;
	private boolean extmark9 = false;
	private boolean extmark10 = false;

	/**
	 * rank starts at 4, while every other int starts at 0, every flag at false and every string
	 * empty.
	 */
	private int rank = 4;
	private int imagetype = 0;
	private int recside = 0;

	private String imagefname1 = "";
	private String imagefname2 = "";

	public CardExt() {

	}
}
