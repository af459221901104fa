/*
 * Holds sync ids in a list that callers fill in place through the getter.
 */
package jp.calvavo.thebcm.data;

import java.util.ArrayList;
import java.util.List;

public class SyncIDList {
	private List<String> syncidlist = new ArrayList<String>();

	public List<String> getSyncidlist() {
		return syncidlist;
	}
}
