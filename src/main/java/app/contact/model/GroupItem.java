/*
 * Holds one group name as a GROUP-typed list item; getFrameId reports the group_frame view id for
 * it.
 */
package app.contact.model;

import jp.calvavo.thebcm.R;

public class GroupItem extends TypedItem {

    private String groupName;

    public GroupItem(String groupName) {
        super(ItemType.GROUP);
        this.groupName = groupName;
    }

    public int getFrameId() {
        return R.id.group_frame;
    }

    public String getGroupName() {
        return this.groupName;
    }

}
