/*
 * Renders one tutorial page, chosen by the position that newInstance stores in the fragment's
 * arguments. onCreate reads that position back. onCreateView then picks a layout, with a separate
 * one for page 0, and fills the center image, description and bottom image from parallel tables
 * indexed by it. Position 7 yields an empty view, matching TutorialActivity ending the tutorial on
 * that index.
 */
package jp.calvavo.thebcm.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import jp.calvavo.thebcm.R;

public class TutorialFragment extends Fragment {

    @BindArray(R.array.tutorial_descriptions)
    String[] descriptions;
    @BindView(R.id.center_image) ImageView centerImageView;
    @BindView(R.id.description) TextView descriptionView;
    @BindView(R.id.bottom_image) ImageView bottomImageView;

    private int position;

    /**
     * centerImageIds and bottomImageIds each hold seven entries, one per page index 0 to 6; any
     * position above 7 would index past them.
     */
    private static int centerImageIds[] = {R.drawable.tt_hands, R.drawable.tt_register, R.drawable.tt_secure, R.drawable.tt_group,
            R.drawable.tt_diary, R.drawable.tt_history, R.drawable.tt_manpower};

    private static int bottomImageIds[] = {R.drawable.tt_mdc, R.drawable.tt_bottom1, R.drawable.tt_bottom2,
            R.drawable.tt_bottom3, R.drawable.tt_bottom4, R.drawable.tt_bottom5, R.drawable.tt_bottom6};

    public static Fragment newInstance(int position) {
        Fragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        // This must be the same key that onCreate reads back.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments; the value selects every table entry
        // below.
        position = getArguments().getInt("position");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the page after the last one is left blank
        if (position == 7) {
            return new View(getActivity());
        }

        // Page 0 has its own layout; both layouts must contain the center_image and bottom_image
        // IDs.
        View view = inflater.inflate(position == 0 ? R.layout.fragment_tutorial0 : R.layout.fragment_tutorial, null);
        ButterKnife.bind(this, view);

        int icon = centerImageIds[position];
        centerImageView.setImageResource(icon);

        String description = descriptions[position];
        // An empty description leaves the view's visibility as the layout defines it.
        if (description.length() >= 1) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }

        int bottomIcon = bottomImageIds[position];
        bottomImageView.setImageResource(bottomIcon);

        return view;
    }
}
