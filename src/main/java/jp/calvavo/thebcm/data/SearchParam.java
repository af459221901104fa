/*
 * Describes one card search as a bundle of nullable fields, with static factories that each fix a
 * search mode and fill only the fields that mode uses. Fields a factory leaves untouched stay
 * null, so whatever reads a SearchParam must cope with a null target, query or paging value. Apart
 * from the IllegalArgumentException in createVowelSearch, nothing here is validated.
 */
package jp.calvavo.thebcm.data;

public class SearchParam {
	public static final int ORDER_BY_NAME = 1;
	public static final int ORDER_BY_COMPANY = 2;

	/**
	 * Mode 0 with an empty query and the caller's target, so it differs from createKeywordSearch
	 * only in target and query string.
	 */
	public static SearchParam createAll(boolean sharemode, int target, int offset, int count) {
		SearchParam p = new SearchParam();
		p.setSearchmode(0);
		p.setTarget(target);
		p.setQuerystring("");
		p.setMatchstyle(0);
		p.setSharemode(sharemode);
		p.setResultoffset(offset);
		p.setResultcount(count);
		p.setResultorder(0);
		return p;
	}
	public static SearchParam createKeywordSearch(boolean sharemode, String keyword, int offset, int count) {
		SearchParam p = new SearchParam();
		p.setSearchmode(0);
		p.setTarget(0);
		p.setQuerystring(keyword);
		p.setMatchstyle(0);
		p.setSharemode(sharemode);
		p.setResultoffset(offset);
		p.setResultcount(count);
		p.setResultorder(0);
		return p;
	}
	/**
	 * Mode 2 sets only paging, resultorder 1 and sharemode; target, querystring and matchstyle
	 * stay null.
	 */
	public static SearchParam createLastView(boolean sharemode, int offset, int count) {
		SearchParam p = new SearchParam();
		p.setSearchmode(2);
		p.setResultoffset(offset);
		p.setResultcount(count);
		p.setResultorder(1);
		p.setSharemode(sharemode);
		return p;
	}
	/**
	 * Mode 5 carries just the sync id in querystring; sharemode and paging stay null.
	 */
	public static SearchParam createSyncDataSearch(String syncid) {
		SearchParam p = new SearchParam();
		p.setSearchmode(5);
		p.setQuerystring(syncid);
		return p;
	}

	/**
	 * Picks one of three layouts by which strings are non-null: both give target 1 with the head
	 * plus target2 2 with the tail, head alone gives target 1, and tail alone gives target 2 with
	 * the tail in querystring. Both null throws IllegalArgumentException, while an empty string
	 * counts as present. matchstyle is never set here.
	 */
	public static SearchParam createVowelSearch(boolean sharemode,
			String matchFnHead, String matchFnTail, int offset, int count)
	{
		if (matchFnHead != null && matchFnTail != null) {
			SearchParam p = new SearchParam();
			p.setSearchmode(1);
			p.setTarget(1);
			p.setQuerystring(matchFnHead);
			p.setTarget2(2);
			p.setQuerystring2(matchFnTail);
			p.setSharemode(sharemode);
			p.setResultoffset(offset);
			p.setResultcount(count);
			p.setResultorder(0);
			return p;
		} else if (matchFnHead != null) {
			SearchParam p = new SearchParam();
			p.setSearchmode(1);
			p.setTarget(1);
			p.setQuerystring(matchFnHead);
			p.setSharemode(sharemode);
			p.setResultoffset(offset);
			p.setResultcount(count);
			p.setResultorder(0);
			return p;
		} else if (matchFnTail != null) {
			SearchParam p = new SearchParam();
			p.setSearchmode(1);
			p.setTarget(2);
			p.setQuerystring(matchFnTail);
			p.setSharemode(sharemode);
			p.setResultoffset(offset);
			p.setResultcount(count);
			p.setResultorder(0);
			return p;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Boxed types so that null can mark a field the chosen factory did not set.
	 */
	private Integer searchmode = null;
	private Integer target = null;
	private Integer target2 = null;
	private String querystring = null;
	private String querystring2 = null;
	private Integer matchstyle = null;
	private Boolean sharemode = null;
	private Integer resultoffset = null;
	private Integer resultcount = null;
	private Integer resultorder = null;

	public Integer getMatchstyle() {
		return matchstyle;
	}
	public String getQuerystring() {
		return querystring;
	}
	public String getQuerystring2() {
		return querystring2;
	}
	public Integer getResultcount() {
		return resultcount;
	}
	public Integer getResultoffset() {
		return resultoffset;
	}
	public Integer getResultorder() {
		return resultorder;
	}
	public Integer getSearchmode() {
		return searchmode;
	}
	public Boolean getSharemode() {
		return sharemode;
	}
	public Integer getTarget() {
		return target;
	}
	public Integer getTarget2() {
		return target2;
	}
	/**
	 * Setters store the value as given, including null, without range checks.
	 */
	public void setMatchstyle(Integer matchstyle) {
		this.matchstyle = matchstyle;
	}
	public void setQuerystring(String querystring) {
		this.querystring = querystring;
	}
	public void setQuerystring2(String querystring2) {
		this.querystring2 = querystring2;
	}
	public void setResultcount(Integer resultcount) {
		this.resultcount = resultcount;
	}
	public void setResultoffset(Integer resultoffset) {
		this.resultoffset = resultoffset;
	}
	public void setResultorder(Integer resultorder) {
		this.resultorder = resultorder;
	}
	public void setSearchmode(Integer searchmode) {
		this.searchmode = searchmode;
	}
	public void setSharemode(Boolean sharemode) {
		this.sharemode = sharemode;
	}
	public void setTarget(Integer target) {
		this.target = target;
	}
	public void setTarget2(Integer target2) {
		this.target2 = target2;
	}
}
