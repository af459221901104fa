/*
 * Holds the four name parts of a contact as a NAME-typed item and, as a TextSource, joins them
 * into one text block.
 */
package app.contact.model;

import app.common.Utils;

public class NameItem extends TypedItem implements TextSource {

    private String assign;
    private String title;
    private String ruby;
    private String name;

    /**
     * Each null part is replaced by an empty string before it is stored, so the getters and
     * getContents never see null; for example, (null, "Manager", null, "Tanaka") keeps assign and
     * ruby as "".
     */
    public NameItem(String assign, String title, String ruby, String name) {
        super(ItemType.NAME);
        if (title == null) {
            title = "";
        }
        if (ruby == null) {
            ruby = "";
        }
        if (name == null) {
            name = "";
        }
        if (assign == null) {
            assign = "";
        }
        this.assign = assign;
        this.title = title;
        this.ruby = ruby;
        this.name = name;
    }

    @Override
    public String getContents() {
        // Parts are joined in a fixed order: assignment, title, ruby, name. Each part
        // goes through Utils.appendNewline first.
        StringBuffer contentsBuff = new StringBuffer();
        contentsBuff.append(Utils.appendNewline(this.assign));
        contentsBuff.append(Utils.appendNewline(this.title));
        contentsBuff.append(Utils.appendNewline(this.ruby));
        contentsBuff.append(Utils.appendNewline(this.name));
        // The result depends only on the four stored parts, so repeated calls give the same text.
        return contentsBuff.toString();
    }

    public String getAssign() {
        return this.assign;
    }

    public String getName() {
        return this.name;
    }

    public String getRuby() {
        return this.ruby;
    }

    public String getTitle() {
        return this.title;
    }

}
