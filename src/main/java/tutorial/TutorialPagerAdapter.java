package tutorial;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m_2;
import androidx.fragment.app.r_2;

import jp.calvavo.thebcm.tutorial.TutorialFragment;

public class TutorialPagerAdapter extends r_2  {

    public TutorialPagerAdapter(m_2 fm) {
        super(fm);
    }

    @Override
    public Fragment q(int position){
        // A new fragment is built on every call, keyed only by its position.
        Fragment fragment = TutorialFragment.newInstance(position);
        return fragment;
    }

    // Number of tutorial pages.
    @Override
    public int c() {
        return 8;
    }

    // -2 marks every page as changed, so pages are rebuilt on each update.
    @Override
    public int d(Object object) {
        return -2;
    }
}
