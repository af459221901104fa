/*
 * Supplies the home screen's three tab pages: position 0 builds the last-viewed list, and
 * positions 1 and 2 build a sorted card list whose sort order is the position itself.
 */
package pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cardlist.SortedCardListFragment;

import jp.calvavo.thebcm.list.LastViewFragment;

/**
 * The three pages of the home screen, in the order of its tabs: 0 last viewed, 1 sorted by name,
 * 2 sorted by company. A FragmentPagerAdapter, so Utils.getPagerFragment finds each page by the
 * tag this adapter gives it.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new LastViewFragment();
        }
        // SortedCardListFragment reads "order" in onCreate: 1 sorts by name, 2 by company.
        SortedCardListFragment fragment = new SortedCardListFragment();
        Bundle args = new Bundle();
        // The position doubles as the order value, so reordering the tabs or inserting a page
        // changes which sort each tab gets.
        args.putInt("order", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
