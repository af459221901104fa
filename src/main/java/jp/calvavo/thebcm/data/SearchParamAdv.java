/*
 * Holds an advanced card search: one optional query string per card or record field, plus match
 * style, match logic, share mode and paging. Unlike SearchParam, the control fields are primitives
 * with defaults, so a fresh instance already holds match style 0 (MATCH_PARTIAL), share mode on,
 * offset 0 and count 100. createSearchAdv fills four of the query strings and the control values;
 * the other fields are left to their setters.
 */
package jp.calvavo.thebcm.data;

public class SearchParamAdv {
	/**
	 * Each query field starts null and is changed only by its setter or by createSearchAdv.
	 */
	private String query_name = null;
	private String query_cname = null;
	private String query_assign = null;
	private String query_title = null;
	private String query_group = null;
	private String query_place = null;
	private String query_zip = null;
	private String query_country = null;
	private String query_address = null;
	private String query_tel = null;
	private String query_email = null;
	private String query_url = null;
	/**
	 * Date bounds are kept as strings and are not parsed or compared here.
	 */
	private String query_createdate1 = null;
	private String query_createdate2 = null;
	private String query_record_date1 = null;
	private String query_record_date2 = null;
	private String query_record_subject = null;
	private String query_record_keyword = null;
	private String query_record_memo = null;

	/**
	 * Defaults to MATCH_PARTIAL; the setter accepts any int, not only the three constants below.
	 */
	private int matchstyle = 0;
	public static final int MATCH_PARTIAL = 0;
	public static final int MATCH_FORWARD = 1;
	public static final int MATCH_BACKWARD = 2;
	
	/**
	 * Left at 0 by createSearchAdv; only setMatchlogic changes it.
	 */
	private int matchlogic = 0;
	/**
	 * Starts true; createSearchAdv always overwrites it with its sharemode argument.
	 */
	private boolean sharemode = true;
	private int resultoffset = 0;
	/**
	 * Page size of 100 when the caller sets nothing; createSearchAdv overwrites it with its count
	 * argument.
	 */
	private int resultcount = 100;
	/**
	 * Stays 0 unless setResultorder is called; no factory here changes it.
	 */
	private int resultorder = 0;
	
	/**
	 * Maps its arguments by position: name to query_name, cname to query_cname, business to
	 * query_group and place to query_address, not query_place. matchlogic and resultorder keep
	 * their defaults, and null arguments are stored as null.
	 */
	public static SearchParamAdv createSearchAdv(boolean sharemode, int matchstyle, String name, String cname, String business, String place, int offset, int count) {
		SearchParamAdv ret = new SearchParamAdv();
		ret.setMatchstyle(matchstyle);
		ret.setSharemode(sharemode);
		ret.setQuery_name(name);
		ret.setQuery_cname(cname);
		ret.setQuery_group(business);
		ret.setQuery_address(place);
		ret.setResultcount(count);
		ret.setResultoffset(offset);
		return ret;
	}

	
	public int getMatchlogic() {
		return matchlogic;
	}
	public int getMatchstyle() {
		return matchstyle;
	}
	public String getQuery_address() {
		return query_address;
	}
	public String getQuery_assign() {
		return query_assign;
	}
	public String getQuery_cname() {
		return query_cname;
	}
	public String getQuery_country() {
		return query_country;
	}
	public String getQuery_createdate1() {
		return query_createdate1;
	}
	public String getQuery_createdate2() {
		return query_createdate2;
	}
	public String getQuery_email() {
		return query_email;
	}
	public String getQuery_group() {
		return query_group;
	}
	public String getQuery_name() {
		return query_name;
	}
	public String getQuery_place() {
		return query_place;
	}
	public String getQuery_record_date1() {
		return query_record_date1;
	}
	public String getQuery_record_date2() {
		return query_record_date2;
	}
	public String getQuery_record_keyword() {
		return query_record_keyword;
	}
	public String getQuery_record_memo() {
		return query_record_memo;
	}
	public String getQuery_record_subject() {
		return query_record_subject;
	}
	public String getQuery_tel() {
		return query_tel;
	}
	public String getQuery_title() {
		return query_title;
	}
	public String getQuery_url() {
		return query_url;
	}
	public String getQuery_zip() {
		return query_zip;
	}
	public int getResultcount() {
		return resultcount;
	}
	public int getResultoffset() {
		return resultoffset;
	}
	public int getResultorder() {
		return resultorder;
	}
	public boolean isSharemode() {
		return sharemode;
	}
	public void setMatchlogic(int matchlogic) {
		this.matchlogic = matchlogic;
	}
	public void setMatchstyle(int matchstyle) {
		this.matchstyle = matchstyle;
	}
	/**
	 * Setters store strings as given, so an empty string is kept as is rather than turned into
	 * null.
	 */
	public void setQuery_address(String query_address) {
		this.query_address = query_address;
	}
	public void setQuery_assign(String query_assign) {
		this.query_assign = query_assign;
	}
	public void setQuery_cname(String query_cname) {
		this.query_cname = query_cname;
	}
	public void setQuery_country(String query_country) {
		this.query_country = query_country;
	}
	public void setQuery_createdate1(String query_createdate1) {
		this.query_createdate1 = query_createdate1;
	}
	public void setQuery_createdate2(String query_createdate2) {
		this.query_createdate2 = query_createdate2;
	}
	public void setQuery_email(String query_email) {
		this.query_email = query_email;
	}
	public void setQuery_group(String query_group) {
		this.query_group = query_group;
	}
	public void setQuery_name(String query_name) {
		this.query_name = query_name;
	}
	public void setQuery_place(String query_place) {
		this.query_place = query_place;
	}
	public void setQuery_record_date1(String query_record_date1) {
		this.query_record_date1 = query_record_date1;
	}
	public void setQuery_record_date2(String query_record_date2) {
		this.query_record_date2 = query_record_date2;
	}
	public void setQuery_record_keyword(String query_record_keyword) {
		this.query_record_keyword = query_record_keyword;
	}
	public void setQuery_record_memo(String query_record_memo) {
		this.query_record_memo = query_record_memo;
	}
	public void setQuery_record_subject(String query_record_subject) {
		this.query_record_subject = query_record_subject;
	}
	public void setQuery_tel(String query_tel) {
		this.query_tel = query_tel;
	}
	public void setQuery_title(String query_title) {
		this.query_title = query_title;
	}
	public void setQuery_url(String query_url) {
		this.query_url = query_url;
	}
	public void setQuery_zip(String query_zip) {
		this.query_zip = query_zip;
	}
	/**
	 * No check on count or offset, so zero or negative values pass through unchanged.
	 */
	public void setResultcount(int resultcount) {
		this.resultcount = resultcount;
	}
	public void setResultoffset(int resultoffset) {
		this.resultoffset = resultoffset;
	}
	public void setResultorder(int resultorder) {
		this.resultorder = resultorder;
	}
	public void setSharemode(boolean sharemode) {
		this.sharemode = sharemode;
	}
}
