/*
 * Card list fragment that searches all cards in a sort order taken from its arguments and groups
 * rows under kana row headers. Each card's header comes from whichever name reading the sort order
 * selects.
 */
package cardlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.common.Utils;
import api.request.SearchSync;
import api.request.SyncOperation;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.SearchParam;
import jp.calvavo.thebcm.list.CardListFragment;

public class SortedCardListFragment extends CardListFragment<SearchParam> {

	/**
	 * Read from the "order" argument in onCreate: 1 picks the formatted person-name reading, and
	 * any other value picks the getCnamer reading.
	 */
	private int sortOrder;

	@Override
	protected String getMaxCardsMessage() {
		return getString(R.string.maximum_cards);
	}
	
	@Override
	protected SearchParam createSearchParam(boolean shareEnabled, int offset, int limit) {
		// Passes sortOrder, so every page request uses the order read in onCreate.
		return SearchParam.createAll(shareEnabled, sortOrder, offset, limit);
	}

	@Override
	protected SyncOperation<SearchParam> createSearchRequest() {
        return new SearchSync();
	}
	
	@Override
	protected SectionIndexer createIndexProvider() {
		return new SectionIndexer() {
			
			// ソートオプションによって名前の表示を変える
			private int rowIndex(Card entry) {
				String name;
				if (sortOrder == 1) {	
					name = Utils.formatNameWithSpace(entry.getLnamer(), entry.getFnamer(), entry.getNameorder());
				} else {
					name = entry.getCnamer();
				}
				return Utils.getKanaRowIndex(name);
			}

			// インデックスラベルを取得
			@Override
			public String getHeader(Card entry) {
				int rowIndex = rowIndex(entry);
				String head = indexRowLabels[rowIndex];
				return head;
			}
			
			// 直前エントリと行番号が変わる場合のみ返す
			// ただし先頭のエントリは無条件に返す
			@Override
			public String getHeaderIfChanged(Card current, Card previous) {
				int rowIndex = rowIndex(current);
				String head = indexRowLabels[rowIndex];
				if (previous == null)
					return head;

				if (rowIndex != rowIndex(previous))
					return head;
				
				return null;
			}
			
			// 五十音50音のインデックスラベル
			private String[] indexRowLabels = new String[] {
					"あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ", "その他"
			};
			
		};
	}

	@Override
	protected View createHeaderView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only after super.onCreate returns, from the "order" int. It stays 0 when that key is
		// absent.
		sortOrder = getArguments().getInt("order");
	}
}
