package styleable;

import jp.calvavo.thebcm.R;

/**
 * Attribute sets the hand-drawn views read with obtainStyledAttributes. The views read them by
 * index, and the attribute names in res/values/attrs.xml sort to those indices:
 * COLOR_ICON_VIEW {0 colorIconBack, 1 colorIconColor, 2 colorIconSrc}, MY_CARD_VIEW
 * {0 myCardBack}, MY_FAB {0 myFabColor, 1 myFabIcon, 2 myFabSize}.
 */
public final class StyleAttrs {

    public static final int[] COLOR_ICON_VIEW = R.styleable.ColorIconView;

    public static final int[] MY_CARD_VIEW = R.styleable.MyCardView;

    public static final int[] MY_FAB = R.styleable.MyFAB;

    private StyleAttrs() {
    }
}
