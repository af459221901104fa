/*
 * Fragment for the side drawer. onCreateView inflates the layout and starts in the loading state.
 * The host later calls showUserStatus, which swaps in the content, fills the account summary and
 * rebuilds the five navigation rows; each row reports its index to the supplied listener. The
 * settings object is created in onCreate and read in showUserStatus to decide whether the share
 * count is shown, so showUserStatus needs both onCreate and onCreateView to have run.
 */
package jp.calvavo.thebcm.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.Utils;
import app.db.AppPreferences;

import jp.calvavo.thebcm.data.UserStatus;

public class DrawerFragment extends Fragment {

    /**
     * Holds the inflated drawer layout; it is null until onCreateView, and showProgress checks for
     * that.
     */
    private View rootView;
    private AppPreferences settings;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A null status blanks every text and hides the group name. Navigation rows are rebuilt in
     * either case, with the given listener.
     */
    public void showUserStatus(UserStatus userStatus, final ItemClickListener listener) {
        showProgress(false);

        TextView userName = (TextView)rootView.findViewById(jp.calvavo.thebcm.R.id.user_name);
        TextView mobileName = (TextView)rootView.findViewById(jp.calvavo.thebcm.R.id.mobile_name);
        TextView userCount = (TextView)rootView.findViewById(jp.calvavo.thebcm.R.id.user_count);
        TextView groupName = (TextView)rootView.findViewById(jp.calvavo.thebcm.R.id.group_name);
        TextView shareCount = (TextView)rootView.findViewById(jp.calvavo.thebcm.R.id.share_count);
        TextView correctCount = (TextView)rootView.findViewById(jp.calvavo.thebcm.R.id.correct_count);
        if (userStatus != null) {
            userName.setText(userStatus.getUsername());
            mobileName.setText(userStatus.getMobile_name());
            userCount.setText(getString(jp.calvavo.thebcm.R.string.side_user_count) + " " + userStatus.getUse_count());
            // Remaining shares are the allowance minus the amount used: with share_count 10 and
            // use_count 3, the row reads the label followed by 7.
            int rest = userStatus.getShare_count() - userStatus.getUse_count();
            shareCount.setText(getString(jp.calvavo.thebcm.R.string.side_share_count) + " " + rest);

            // INVISIBLE keeps the row's space in the layout, unlike the GONE used for the group
            // name.
            if (settings.isShareEnabled()) {
                shareCount.setVisibility(View.VISIBLE);
            } else {
                shareCount.setVisibility(View.INVISIBLE);
            }

            if (Utils.isNullOrEmpty(userStatus.getGroup_name())) {
                groupName.setVisibility(View.GONE);
            } else {
                groupName.setVisibility(View.VISIBLE);
                groupName.setText(userStatus.getGroup_name());
            }

            // Remaining correction uses follow the same pattern: 5 allowed and 2 used shows 3.
            int correctRest = userStatus.getCorrect_service() - userStatus.getUse_correct_service();
            correctCount.setText(getString(jp.calvavo.thebcm.R.string.side_correct_count) + " " + correctRest);
        } else {
            userName.setText("");
            mobileName.setText("");
            userCount.setText("");
            shareCount.setText("");
            correctCount.setText("");
            groupName.setVisibility(View.GONE);
        }

        LinearLayout items = (LinearLayout)rootView.findViewById(jp.calvavo.thebcm.R.id.items);
        // Clears the rows from an earlier call, so showing the status again does not append a
        // second set.
        items.removeAllViewsInLayout();

        // icons and labels are parallel arrays: index i pairs an icon with a label and is the
        // position sent to the listener, from 0 for home to 4 for logout.
        int[] icons = {jp.calvavo.thebcm.R.drawable.home, jp.calvavo.thebcm.R.drawable.about,
                jp.calvavo.thebcm.R.drawable.settings, jp.calvavo.thebcm.R.drawable.help,
                jp.calvavo.thebcm.R.drawable.logout};
        int[] labels = {jp.calvavo.thebcm.R.string.side_home, jp.calvavo.thebcm.R.string.side_info,
                jp.calvavo.thebcm.R.string.side_settings, jp.calvavo.thebcm.R.string.side_help,
                jp.calvavo.thebcm.R.string.side_logout};
        for(int i = 0; i < 5; i++){
            // Copies i into a local that the anonymous click listener can capture.
            int position = i;
            int icon = icons[i];
            int label = labels[i];

            // Inflated without a parent, so LinearLayout params declared on the row layout's root
            // are not applied.
            View item = getActivity().getLayoutInflater().inflate(jp.calvavo.thebcm.R.layout.side_item, null);

            ImageView iconView = (ImageView)item.findViewById(jp.calvavo.thebcm.R.id.icon);
            TextView labelView = (TextView)item.findViewById(jp.calvavo.thebcm.R.id.name);

            iconView.setImageDrawable(getResources().getDrawable(icon));
            labelView.setText(label);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            items.addView(item);
        }
    }

    /**
     * Shows either progress_layout or content_layout and sets the other to GONE, so exactly one of
     * them is on screen.
     */
    public void showProgress(boolean bShow) {

        // check destroyed view
        if (rootView == null) {
            return;
        }

        View view = rootView.findViewById(jp.calvavo.thebcm.R.id.progress_layout);
        view.setVisibility(bShow == true ? View.VISIBLE : View.GONE);
        rootView.findViewById(jp.calvavo.thebcm.R.id.content_layout).setVisibility(bShow == true ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new AppPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(jp.calvavo.thebcm.R.layout.fragment_drawer, container, false);
        // The drawer stays in the loading state until showUserStatus is called.
        showProgress(true);
        return rootView;
    }

    /**
     * Receives the clicked row index, 0 to 4, in the order of the icon and label arrays.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
