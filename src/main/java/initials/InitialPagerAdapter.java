/*
 * Feeds a view pager two InitialListFragment pages that differ only in the target argument they
 * get, and gives each page its title from string resources.
 */
package initials;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.initial.InitialListFragment;

/**
 * Two pages of kana rows: page 0 lists by name reading (target 1), page 1 by company reading
 * (target 2).
 */
public class InitialPagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public InitialPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the page's fragment is not already in the
        // manager, so the arguments must carry everything the page needs.
        InitialListFragment fragment = new InitialListFragment();
        Bundle args = new Bundle();
        // Any position other than 0 gets target 2.
        args.putInt("target", position == 0 ? 1 : 2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.order_by_name : R.string.order_by_company);
    }
}
