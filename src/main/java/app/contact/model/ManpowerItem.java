/*
 * Holds one name as a MANPOWER-typed list item; getFrameId reports the manpower_layout view id for
 * it.
 */
package app.contact.model;

import jp.calvavo.thebcm.R;

public class ManpowerItem extends TypedItem {

    private String name;

    public ManpowerItem(String name) {
        super(ItemType.MANPOWER);
        this.name = name;
    }

    public int getFrameId() {
        return R.id.manpower_layout;
    }

    public String getName() {
        return this.name;
    }
}
