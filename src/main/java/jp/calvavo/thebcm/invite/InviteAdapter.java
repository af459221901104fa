/*
 * Shows the shared contact list as ListView rows with name and email, plus one extra footer row
 * while loading or limitReached is set. The footer shows a progress view while loading, otherwise
 * a limit message. InviteActivity changes the two flags and calls notifyDataSetChanged.
 */
package jp.calvavo.thebcm.invite;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.GoogleContact;

public class InviteAdapter extends BaseAdapter {

	private Activity activity;
	private List<GoogleContact> contacts;
	/**
	 * Starts true so the progress footer is visible before the first page arrives.
	 */
	private boolean loading = true;
	private boolean limitReached = false;

	public InviteAdapter(Activity activity, List<GoogleContact> contacts) {
		this.activity = activity;
		this.contacts = contacts;
	}

	public void setLimitReached(boolean reached) {
		limitReached = reached;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public int getCount() {
		// Example: with 3 contacts and loading true, the count is 4 and index 3 is the footer.
		return (loading || limitReached) ? contacts.size() + 1 : contacts.size();
	}

	@Override
	public Object getItem(int index) {
		// Rows carry no item or id; InviteActivity reads contacts by position instead.
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			// A new row is inflated only when no recycled view is given; its holder is stored in
			// the tag so later calls reuse the bound fields.
			view = activity.getLayoutInflater().inflate(R.layout.invite_item, null);
			ViewHolder holder = new ViewHolder();
			ButterKnife.bind(holder, view);
			view.setTag(holder);
		}

		// A recycled view may have been the footer, so the contact background is reset explicitly.
		if (index < contacts.size()) {
			view.setBackgroundResource(0);
		} else {
			view.setBackgroundResource(R.drawable.list_item_disable);
		}

		ViewHolder holder = (ViewHolder)view.getTag();

		if (index < contacts.size()) {
			GoogleContact contact = contacts.get(index);
			holder.contactView.setVisibility(View.VISIBLE);
			holder.limitView.setVisibility(View.GONE);
			holder.progressView.setVisibility(View.GONE);
			holder.nameView.setText(contact.getName());
			holder.emailView.setText(contact.getEmail());
		} else if (loading) {
			holder.contactView.setVisibility(View.GONE);
			holder.limitView.setVisibility(View.GONE);
			holder.progressView.setVisibility(View.VISIBLE);
		} else if (limitReached) {
			holder.contactView.setVisibility(View.GONE);
			holder.limitView.setVisibility(View.VISIBLE);
			holder.progressView.setVisibility(View.GONE);
		}

		return view;
	}

	public class ViewHolder {
		@BindView(R.id.contact) ViewGroup contactView;
		@BindView(R.id.name) TextView nameView;
		@BindView(R.id.email) TextView emailView;
		@BindView(R.id.progress) View progressView;
		@BindView(R.id.limit) View limitView;
	}

}
