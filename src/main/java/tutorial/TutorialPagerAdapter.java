package tutorial;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.calvavo.thebcm.tutorial.TutorialFragment;

public class TutorialPagerAdapter extends FragmentPagerAdapter  {

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position){
        // A new fragment is built on every call, keyed only by its position.
        return TutorialFragment.newInstance(position);
    }

    // Number of tutorial pages.
    @Override
    public int getCount() {
        return 8;
    }

    // POSITION_NONE marks every page as changed, so pages are rebuilt on each update.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
