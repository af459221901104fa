/*
 * Configures the recently viewed cards tab. Searches use SearchSync with last-view parameters, and
 * the tab has no header view. Cards are grouped under headers taken from the calendar date of each
 * card's view datetime, formatted with the device's date format. Both indexer methods look up view
 * datetimes through getSyncDataById and return null when a datetime cannot be parsed.
 */
package jp.calvavo.thebcm.list;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;

import app.common.Utils;

import api.request.SearchSync;
import api.request.SyncOperation;

import cardlist.SectionIndexer;

import java.text.ParseException;
import java.util.Calendar;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.SearchParam;
import jp.calvavo.thebcm.data.SyncData;

/** [最近見た名刺リスト]タブのフラグメント */
public class LastViewFragment extends CardListFragment<SearchParam> {

	@Override
	protected SyncOperation<SearchParam> createSearchRequest() {
		return new SearchSync();
	}

	@Override
	protected View createHeaderView(LayoutInflater inflater) {
		// ヘッダー部分は使用しない
		return null;
	}

	@Override
	protected SectionIndexer createIndexProvider() {
		// getHeaderIfChanged decides whether a row shows a date header, and getHeader always
		// returns that row's date.
		return new SectionIndexer() {

			/** Cardのview_datetimeから日付フィールドの文字列を作る */
			private String formatDate(Card card) {
				try {
					SyncData data = getSyncDataById(card.getSync_id());
					Calendar date = Utils.parseDateTime(data.getView_datetime());
					java.text.DateFormat formatter = DateFormat.getDateFormat(LastViewFragment.this.getActivity());
					return formatter.format(date.getTime());
				} catch (ParseException e) {
					return null;
				}
			}

			@Override
			public String getHeaderIfChanged(Card card, Card prev) {

				try {
					// カードの閲覧日時を使用する
					SyncData data = getSyncDataById(card.getSync_id());
					Calendar c1 = Utils.parseDateTime(data.getView_datetime());
					java.text.DateFormat formatter = DateFormat.getDateFormat(LastViewFragment.this.getActivity());

					// 0件目のときは日付を表示する
					if (prev == null) {
						return formatter.format(c1.getTime());
					}

					// 「1つ前」に見た名刺の日時も調べて、直前のカードと日付が変わっていれば日付を
					// 表示する
					SyncData prevData = getSyncDataById(prev.getSync_id());
					Calendar c2 = Utils.parseDateTime(prevData.getView_datetime());
					// Only year and day of year are compared, so cards viewed at 09:00 and 18:00
					// on the same day share one header, while a card from the previous day starts
					// a new one.
					if ((c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))
							&& (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR))) {
						return null;
					} else {
						return formatter.format(c1.getTime());
					}
				} catch (ParseException e) {
					return null;
				}
			}

			@Override
			public String getHeader(Card card) {
				// 常にカードの日付を返す
				return formatDate(card);
			}
		};
	}

	@Override
	protected String getMaxCardsMessage() {
		return getString(R.string.maximum_cards);
	}

	@Override
	protected SearchParam createSearchParam(boolean shareEnabled, int offset, int limit) {
		// offset and limit pass straight through, so paging is decided by the caller.
		return SearchParam.createLastView(shareEnabled, offset, limit);
	}
}
