/*
 * Wraps a mutable list of group strings that starts empty.
 */
package jp.calvavo.thebcm.data;

import java.util.ArrayList;
import java.util.List;

public class GroupList {
    private List<String> grouplist = new ArrayList<String>();

    public List<String> getGrouplist() {
        return grouplist;
    }
}
