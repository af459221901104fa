/*
 * Holds one package-visible sharemode flag whose value the constructor sets.
 */
package jp.calvavo.thebcm.data;

public class GroupParam {
    boolean sharemode = false;

    public GroupParam(boolean mode) {
        this.sharemode = mode;
    }
}
