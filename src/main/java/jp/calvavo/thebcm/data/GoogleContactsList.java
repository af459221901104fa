/*
 * Holds one page of GoogleContact results with its paging numbers: the total result count, the
 * start index and the items per page, all set once in the constructor.
 */
package jp.calvavo.thebcm.data;

import java.util.List;

public class GoogleContactsList {

    private List<GoogleContact> list;
    private int totalResults;
    private int startIndex;
    private int itemsPerPage;

    /**
     * Stores the list as passed, without copying it, so later changes to that list show here.
     */
    public GoogleContactsList(List<GoogleContact> list, int totalResults, int startIndex, int itemsPerPage) {
        this.list = list;
        this.totalResults = totalResults;
        this.startIndex = startIndex;
        this.itemsPerPage = itemsPerPage;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public List<GoogleContact> getList() {
        return list;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getTotalResults() {
        return totalResults;
    }
}
