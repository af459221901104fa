package jp.calvavo.thebcm.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.contact.model.FlaggedItem;
import app.contact.model.GroupItem;
import app.contact.model.ImageHolder;
import app.contact.model.ImageSlot;
import app.contact.model.ListItem;
import app.contact.model.ManpowerItem;
import app.contact.model.NameItem;
import app.contact.model.SimpleItem;
import app.contact.model.TextItem;
import app.contact.model.ValueItem;

import butterknife.ButterKnife;

import java.util.List;

import jp.calvavo.thebcm.R;

/**
 * Every row inflates the same detail_item layout, which holds all section frames. getView hides
 * them all, then shows and fills the one that matches the item's type.
 */
public class DetailAdapter extends BaseAdapter {

	//Element combination representing a row
	private static final int[] frameIds = new int[]{R.id.image_frame, R.id.manpower_layout, R.id.person_frame, R.id.separator,
			R.id.simple_frame, R.id.group_frame, R.id.map_frame, R.id.record_frame, R.id.bottom_frame};

    private Activity activity;
    private ListView listView;
    private List<ListItem> items;
	private Bitmap backgroundBitmap;

	public DetailAdapter(Activity activity, ListView view, List<ListItem> itemList, Bitmap bitmap) {
		this.activity = activity;
		this.listView = view;
		this.items = itemList;
		this.backgroundBitmap = bitmap;
	}

	private void resetFrame(View view) {
	}

	/**
	 * Set the text on a text view, or hide it if the text is null or empty
	 *
	 * @param textView
	 * @param text
	 */
	private void setTextOrHide(TextView textView, String text) {
		if (text == null) {
			textView.setVisibility(View.GONE);
			return;
		}
		if (text.length() >= 1) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * @param view
	 * @param position
	 * @param item
	 */
	private void bindGroup(View view, int position, GroupItem item) {
		// The item chooses the frame, so a group row is not tied to one section.
		final View frame = view.findViewById(item.getFrameId());
		frame.setVisibility(View.VISIBLE);
		resetFrame(frame);
		TextView groupView = frame.findViewById(R.id.group_text);
		groupView.setText(item.getGroupName());
	}

	/**
	 * Display name card
	 *
	 * @param view
	 * @param position
	 * @param item
	 */
	private void bindCard(View view, final int position, ImageHolder item) {
		final View frame = view.findViewById(R.id.image_frame);
		frame.setVisibility(View.VISIBLE);
		frame.setBackgroundResource(R.drawable.list_item_disable);
		View progress = frame.findViewById(R.id.progress);
		final View backside = frame.findViewById(R.id.backside);
		backside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reported as an item click with the backside view id as the row id, so the
				// listener can tell it apart from a card tap at the same position.
				listView.performItemClick(backside, position, backside.getId());
			}
		});
		final CardImageView cardView = frame.findViewById(R.id.image);
		cardView.setBackgroundBitmap(backgroundBitmap);
		if (item.isLoading()) {
			progress.setVisibility(View.VISIBLE);
			backside.setVisibility(View.GONE);
			// A recycled row must not keep the bitmap and click listener of its previous item.
			cardView.setCardBitmap(null);
			cardView.setOnClickListener(null);
		} else {
			progress.setVisibility(View.GONE);
			backside.setVisibility(View.VISIBLE);
			// Front when present and shown. Otherwise a blank card when the front is shown or
			// without a back, and the back only when it is shown. Each branch replaces the click
			// listener left by a recycled row.
			if (item.getFront() != null && item.isFrontShown()) {
				cardView.setCardBitmap(item.getFront());
				cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The front and the back report the same fixed id, so the listener
						// cannot tell them apart by id.
						listView.performItemClick(cardView, position, R.id.image);
					}
				});
			} else if (item.getBack() == null || item.isFrontShown()) {
				cardView.setCardBitmap(null);
				cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//Nothing
					}
				});
			} else {
				cardView.setCardBitmap(item.getBack());
				cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listView.performItemClick(cardView, position, R.id.image);
					}
				});
			}
			// This overrides the VISIBLE set above. The side switch appears only when both images
			// exist.
			if (item.getFront() != null && item.getBack() != null) {
				//Both images exist
				backside.setVisibility(View.VISIBLE);
			} else {
				backside.setVisibility(View.GONE);
			}
		}
		// setCardBitmap does not redraw by itself.
		cardView.invalidate();
	}

	/**
	 * Set values to person name area
	 *
	 * @param view
	 * @param item
	 */
	private void bindPerson(View view, NameItem item) {
		final View frame = view.findViewById(R.id.person_frame);
		frame.setVisibility(View.VISIBLE);
		resetFrame(frame);
		TextView assignView = frame.findViewById(R.id.assign);
		TextView titleView = frame.findViewById(R.id.title);
		TextView rubyView = frame.findViewById(R.id.ruby);
		TextView nameView = frame.findViewById(R.id.name);
		// Assign and title collapse when null or empty. The reading and the name always stay
		// visible, even when blank.
		setTextOrHide(assignView, item.getAssign());
		setTextOrHide(titleView, item.getTitle());
		rubyView.setText(item.getRuby());
		nameView.setText(item.getName());
	}

	/**
	 * Set values to a simple row
	 *
	 * @param view
	 * @param position
	 * @param item
	 */
	private void bindSimple(View view, int position, SimpleItem item) {
		final View frame = view.findViewById(R.id.simple_frame);
		frame.setVisibility(View.VISIBLE);
		resetFrame(frame);
		ImageView iconView = frame.findViewById(R.id.simple_icon);
		// getIcon and getSecondIcon are drawable resource ids. A second icon of 0 means no status
		// icon, and the margin view fills its place.
		iconView.setImageResource(item.getIcon());
		TextView simpleText = frame.findViewById(R.id.simple_text);
		simpleText.setText(item.getText());
		final ImageView secondIconView = frame.findViewById(R.id.simple_icon2);
		View marginView = frame.findViewById(R.id.simple_margin);
		if (item.getSecondIcon() == 0) {
			secondIconView.setVisibility(View.GONE);
			marginView.setVisibility(View.VISIBLE);
		} else {
			secondIconView.setImageResource(item.getSecondIcon());
			secondIconView.setVisibility(View.VISIBLE);
			marginView.setVisibility(View.GONE);
		}
		// Set even while the icon is hidden. Clicks report the icon's view id as the row id.
		secondIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listView.performItemClick(secondIconView, position, secondIconView.getId());
			}
		});
	}

	/**
	 * @param view
	 * @param item
	 */
	private void bindBottom(View view, FlaggedItem item) {
		final View frame = view.findViewById(R.id.bottom_frame);
		frame.setVisibility(View.VISIBLE);
		resetFrame(frame);
		ImageView imageView = frame.findViewById(R.id.bottom_icon);
		// 0 means no icon. Any other value is a drawable resource id.
		if (item.getIcon() == 0) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(item.getIcon());
		}
		TextView bottomText = frame.findViewById(R.id.bottom_text);
		bottomText.setText(item.getLabel());
		int colorId = item.isEnabled() ? R.color.primary : R.color.text_light;
		bottomText.setTextColor(activity.getResources().getColor(colorId));
	}

	/**
	 *
	 * @param view
	 * @param item
	 */
	private void bindManpower(View view, ManpowerItem item) {
		final View frame = view.findViewById(item.getFrameId());
		frame.setVisibility(View.VISIBLE);
		resetFrame(frame);
		TextView textView = view.findViewById(R.id.manpower_text);
		textView.setText(item.getName());
	}

	/**
	 *
	 * @param view
	 * @param item
	 */
	private void bindMap(View view, ImageSlot item) {
		final View frame = view.findViewById(R.id.map_frame);
		frame.setVisibility(View.VISIBLE);
		frame.setBackgroundResource(R.drawable.list_item_disable);
		// The spinner shows while the item is loading. Without an image the map view is only
		// hidden, and its earlier bitmap is not cleared.
		view.findViewById(R.id.map_progress).setVisibility(item.isLoading() ? View.VISIBLE : View.GONE);
		final MapImageView mapView = view.findViewById(R.id.map_image);
		if (item.getImage() != null) {
			mapView.setVisibility(View.VISIBLE);
			mapView.setBitmap(item.getImage());
		} else {
			mapView.setVisibility(View.GONE);
		}
	}

	/**
	 * Binding for a separator
	 *
	 * @param view
	 * @param item
	 */
	private void bindSeparator(View view, ValueItem item) {
		// The separator is itself a TextView, not a frame holding one.
		final TextView separator = view.findViewById(R.id.separator);
		separator.setVisibility(View.VISIBLE);
		separator.setText(item.getValue());
	}

	/**
	 * @param view
	 * @param item
	 */
	private void bindRecord(View view, TextItem item) {
		final View frame = view.findViewById(R.id.record_frame);
		frame.setVisibility(View.VISIBLE);
		resetFrame(frame);
		TextView dateText = frame.findViewById(R.id.date);
		TextView subjectText = frame.findViewById(R.id.subject);
		TextView memoText = frame.findViewById(R.id.memo);
		// Parsed as HTML, so markup in the text is rendered and entities are decoded.
		dateText.setText(Html.fromHtml(item.getText()));
		subjectText.setText(item.getLabel());
		memoText.setText(item.getSubText());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are known only by position. No item object or stable id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder is created once per inflated view and kept as its tag. Recycled views reuse it.
		View frame = convertView;
		if (convertView == null) {
			frame = activity.getLayoutInflater().inflate(R.layout.detail_item, null);
			DetailViewHolder holder = new DetailViewHolder();
            ButterKnife.bind(holder, frame);
            frame.setTag(holder);
		}
		DetailViewHolder holder = (DetailViewHolder)frame.getTag();
		// Hiding every frame first stops a recycled row from keeping sections from its previous
		// item.
		for (View view : holder.layouts) {
			view.setVisibility(View.GONE);
		}

		// The first matching type wins, so a subtype must be checked before any type it extends.
		final ListItem item = items.get(position);
		if (item instanceof ImageHolder) {
			bindCard(frame, position, (ImageHolder)item);
		} else if (item instanceof ManpowerItem) {
			bindManpower(frame, (ManpowerItem)item);
		} else if (item instanceof NameItem) {
			bindPerson(frame, (NameItem)item);
		} else if (item instanceof SimpleItem) {
			bindSimple(frame, position, (SimpleItem)item);
		} else if (item instanceof GroupItem) {
			bindGroup(frame, position, (GroupItem)item);
		} else if (item instanceof ImageSlot) {
			bindMap(frame, (ImageSlot)item);
		} else if (item instanceof ValueItem) {
			bindSeparator(frame, (ValueItem)item);
		} else if (item instanceof TextItem) {
			bindRecord(frame, (TextItem)item);
		} else if (item instanceof FlaggedItem) {
			bindBottom(frame, (FlaggedItem)item);
		}
		return frame;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only separator (ValueItem) rows and unknown types are disabled, and the list does not
		// deliver clicks for them.
		final ListItem item = items.get(position);
		return ((item instanceof ImageHolder) || (item instanceof TextItem) || (item instanceof SimpleItem) || (item instanceof GroupItem)
			|| (item instanceof FlaggedItem)) || (item instanceof NameItem) || (item instanceof ManpowerItem) || (item instanceof ImageSlot);
	}

}
