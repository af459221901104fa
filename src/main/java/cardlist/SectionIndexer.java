/*
 * Maps a card to a section header label, or only to a changed label.
 */
package cardlist;

import jp.calvavo.thebcm.data.Card;

public interface SectionIndexer {

	String getHeader(Card entry);
	String getHeaderIfChanged(Card current, Card previous);
}
