/*
 * Shows the cards held in a CardSelection as list rows, plus one extra trailing row while loading
 * or when a limit message is set; that row shows a progress indicator, the message, or both.
 * getView builds each row from a ButterKnife-bound holder kept in the view tag. Each card row's
 * check view calls toggleCard, which refuses cards owned by another user or whose correct status
 * is 1 or 2. Otherwise toggleCard flips the selection, reports it to the SelectionListener and
 * redraws. setSelection, setLoading and setLimitMessage only store values and do not call
 * notifyDataSetChanged, so the caller must trigger the redraw.
 */
package jp.calvavo.thebcm.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import app.common.Utils;

import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataCard;

import cardlist.CardSelection;
import cardlist.SectionIndexer;

import list.ThumbnailLoader;

/**
 * カード一覧のアダプター.
 */
public class CardListAdapter extends BaseAdapter {
	/**
	 * カード選択の通知を受け取るリスナー.
	 */
	public interface SelectionListener {
		/**
		 * toggleCard passes true only when the selected count goes from 0 to 1; clearSelection
		 * always passes false.
		 */
		public void onSelectionChanged(boolean finished, List<SyncDataCard> selection);
		/**
		 * Called instead of onSelectionChanged when toggleCard refuses a card, and the selection
		 * is left unchanged.
		 */
		public void onRejected();
	}

	/** アクティビティ */
	private Activity activity;

	/** 選択しているカードと名刺の集合 */
	private CardSelection selection = new CardSelection();

	/** 読み込み中かどうか */
	private boolean loading = false;

	/** 上限ありの場合の表示メッセージ（上限なしはnull） */
	private String limitMessage = null;

	/** インデックス表示用 */
	private SectionIndexer indexFormatter;

	/** サムネイルを読み込むクラス */
	private ThumbnailLoader thumbnailLoader;

	/** アンカー座標 */
	private PointF anchorPoint = new PointF();

	/** カード選択リスナー */
	private SelectionListener listener;

	/** コンストラクタ */
	public CardListAdapter(Activity activity, SectionIndexer indexFormatter, ThumbnailLoader thumbnailLoader,
			SelectionListener listener) {
		super();
		this.activity = activity;
		this.indexFormatter = indexFormatter;
		this.thumbnailLoader = thumbnailLoader;
		this.listener = listener;
	}

	// カードを選択／選択解除する
	public void toggleCard(String id) {

		// The id must have sync data in the selection, because the owner and the correct status
		// are read below without null checks.
		SyncData data = selection.getSyncData(id);
		boolean other = !selection.getLabel().equals(data.getOwner_username());
		// Statuses 1 and 2 are the ones getView labels as ready and working; -1, 3, 4 and any
		// other value stay selectable.
		boolean reject = (data.getCorrect_status().intValue() == 1) || (data.getCorrect_status().intValue() == 2);

		// 他アカウントの名刺もしくは補正待ち/補正中のカードは選択不可
		if (other || reject) {
			listener.onRejected();
			return;
		}

		// 選択を切り替えて通知する
		int oldselected = selection.getSelectedCount();
		selection.toggleSelection(id);
		int newselected = selection.getSelectedCount();
		// Example: with nothing selected, toggling one card gives old 0 and new 1, so true;
		// selecting a second card or deselecting the last one gives false.
		listener.onSelectionChanged((oldselected == 0) && (newselected == 1), selection.getSelectedCards());

		// 再描画
		notifyDataSetChanged();
	}

	// すべてのカードの選択を解除する
	public void clearSelection() {

		// Notifying and redrawing only when something was selected means clearing an empty
		// selection fires no callback.
		if (selection.getSelectedCount() >= 1) {
			selection.clearSelection();

			// 通知する
			listener.onSelectionChanged(false, selection.getSelectedCards());

			// 再描画
			notifyDataSetChanged();
		}
	}
	
	/** カードの上限に達したメッセージを設定する */
	public void setLimitMessage(String text) {
		this.limitMessage = text;
	}

	/** カードを設定する */
	public void setSelection(CardSelection selection) {
		this.selection = selection;
	}

	/** ローディング状態を設定する */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/*
	 * (非 Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The extra row sits at index getCardCount(), which getView treats as the status row
		// rather than a card.
		if ((loading) || (limitMessage != null)) {
			// プログレス表示のためのアイテムをひとつ追加する
			return selection.getCardCount() + 1;
		} else {
			return selection.getCardCount();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Rows are read from the selection by position inside getView, so no item object is
		// exposed.
		return null;
	}

	/*
	 * (非 Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (非 Javadoc)
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.card_list_item, null);
			CardListViewHolder holder = new CardListViewHolder();
			ButterKnife.bind(holder, view);
			// Keeping the holder in the tag lets recycled views skip inflation and binding.
			view.setTag(holder);
		}

		CardListViewHolder viewHolder = (CardListViewHolder) view.getTag();

		// カード行は背景なし、それ以外の行は無効背景
		if (position < selection.getCardCount()) {
			// The background is reset on every bind because a recycled view may still carry the
			// selected background of the card it showed before.
			view.setBackgroundResource(0);
		} else {
			view.setBackgroundResource(R.drawable.list_item_disable);
		}

		// This index is only requested when getCount added the extra row; otherwise positions stop
		// one below it.
		if (position == selection.getCardCount()) {
			// プログレスとメッセージ用のアイテムの表示
			viewHolder.indexView.setVisibility(View.GONE);
			viewHolder.cardView.setVisibility(View.GONE);

			if (loading) {
				viewHolder.progressView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.progressView.setVisibility(View.GONE);
			}

			if (limitMessage != null) {
				viewHolder.limitView.setVisibility(View.VISIBLE);
				viewHolder.limitView.setText(limitMessage);
			} else {
				viewHolder.limitView.setVisibility(View.GONE);
			}
		} else {
			// カード行の表示
			viewHolder.cardView.setVisibility(View.VISIBLE);
			viewHolder.progressView.setVisibility(View.GONE);
			viewHolder.limitView.setVisibility(View.GONE);

			// 表示するカードと、その直前のカード
			Card card = selection.getCard(position);
			SyncData data = selection.getSyncData(card.getSync_id());
			Card prev = null;
			// The first row gets a null prev, which leaves the indexer to decide how the first
			// header is shown.
			if (position >= 1) {
				prev = selection.getCard(position - 1);
			}

			// 直前のカードとインデックスが変わっている場合は表示する。
			String text = indexFormatter.getHeaderIfChanged(card, prev);
			if (text != null) {
				viewHolder.indexView.setVisibility(View.VISIBLE);
				viewHolder.indexView.setText(text);
			} else {
				viewHolder.indexView.setVisibility(View.GONE);
			}

			// カードの名前
			String name = Utils.formatNameWithSpace(card.getLname(), card.getFname(), card.getNameorder());
			// 会社名
			String company = card.getCname();
			// A null company is shown as empty text so a recycled row does not keep the previous
			// card's company.
			if (company == null) {
				company = "";
			}
			viewHolder.nameView.setText(name);
			viewHolder.companyView.setText(company);

			// サムネイル画像を設定する（1x1の画像は画像なし扱い）
			Bitmap image = thumbnailLoader.getThumbnail(card.getSync_id(), position);
			// A 1x1 bitmap marks a card with no picture. A null result sets noImage false, so the
			// thumbnail view draws nothing until a real bitmap is set.
			if ((image != null) && (image.getWidth() == 1) && (image.getHeight() == 1)) {
				viewHolder.thumbnailView.setBitmap(null);
				viewHolder.thumbnailView.setNoImage(true);
			} else {
				viewHolder.thumbnailView.setBitmap(image);
				viewHolder.thumbnailView.setNoImage(false);
			}

			// アンカー座標を更新する
			view.getBackground();
			// ビューの下端中心の座標
			anchorPoint.set(view.getWidth() / 2, view.getHeight());

			// チェックON/OFFを通知するリスナを設定する
			viewHolder.checkView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View view) {
					toggleCard(card.getSync_id());
				}
			});

			// カードの選択状態に応じてチェックボックスを設定する
			boolean selected = selection.isSelected(card.getSync_id());
			viewHolder.checkView.setChecked(selected);

			// 選択中はサムネイルを隠す
			viewHolder.thumbnailView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);

			// 選択中のカードは選択背景にする
			if (selected) {
				view.setBackgroundResource(R.drawable.list_item_selected);
			}

			// 自分以外が所有する名刺は共有マークを表示する
			if (selection.getLabel().equals(data.getOwner_username())) {
				viewHolder.shareView.setVisibility(View.GONE);
			} else {
				viewHolder.shareView.setVisibility(View.VISIBLE);
			}

			// ManPower Correction Status
			switch (data.getCorrect_status().intValue()) {
			case -1:
				viewHolder.manpowerView.setVisibility(View.VISIBLE);
				viewHolder.manpowerView.setBackgroundColor(viewHolder.manpowerGray);
				viewHolder.manpowerView.setText(R.string.correct_status_unnecessary);
				break;
			case 1:
				viewHolder.manpowerView.setVisibility(View.VISIBLE);
				viewHolder.manpowerView.setBackgroundColor(viewHolder.manpowerRed);
				viewHolder.manpowerView.setText(R.string.correct_status_ready);
				break;
			case 2:
				viewHolder.manpowerView.setVisibility(View.VISIBLE);
				viewHolder.manpowerView.setBackgroundColor(viewHolder.manpowerRed);
				viewHolder.manpowerView.setText(R.string.correct_status_working);
				break;
			case 3:
				viewHolder.manpowerView.setVisibility(View.VISIBLE);
				viewHolder.manpowerView.setBackgroundColor(viewHolder.manpowerBlue);
				viewHolder.manpowerView.setText(R.string.correct_status_success);
				break;
			case 4:
				viewHolder.manpowerView.setVisibility(View.VISIBLE);
				viewHolder.manpowerView.setBackgroundColor(viewHolder.manpowerBlue);
				viewHolder.manpowerView.setText(R.string.correct_status_reject);
				break;
			default:
				viewHolder.manpowerView.setVisibility(View.INVISIBLE);
				break;
			}
		}

		return view;
	}
}
