/*
 * Immutable holder of a one-time ID, a unique ID and a model name, all given to the constructor
 * and read back through getters only.
 */
package jp.calvavo.thebcm.data;

public class GroupMemberLoginRequest {
    private String oneTimeId;
    private String uniqueId;
    private String modelName;

    public GroupMemberLoginRequest(String oneTimeId, String uniqueId, String modelName) {
        this.oneTimeId = oneTimeId;
        this.uniqueId = uniqueId;
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getOneTimeId() {
        return oneTimeId;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
