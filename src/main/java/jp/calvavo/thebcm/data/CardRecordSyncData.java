/*
 * Holds the sync state of one contact record: its sync_id, a revision string, delete and share
 * flags, a modification timestamp and an owner name, each with a plain getter and setter.
 */
package jp.calvavo.thebcm.data;

import app.common.Utils;

import java.util.Calendar;

/**
 * 連絡記録
 * 
 */
public class CardRecordSyncData {
    private String sync_id;
    /**
     * Revision is a string and starts at "0"; both flags start false.
     */
    private String revision = "0";
    private boolean delete_flag = false;
    /**
     * Stamped once, when the object is constructed, through Utils.formatDateTime; it changes only
     * when setModify_datetime is called.
     */
    private String modify_datetime = Utils.formatDateTime(Calendar.getInstance());
    private boolean share_flag = false;
    /**
     * Stays null until setOwner_username is called.
     */
    private String owner_username = null;

    public String getModify_datetime() {
        return modify_datetime;
    }

    public String getOwner_username() {
        return owner_username;
    }

    public String getRevision() {
        return revision;
    }

    public String getSync_id() {
        return sync_id;
    }

    public boolean isDelete_flag() {
        return delete_flag;
    }

    public boolean isShare_flag() {
        return share_flag;
    }

    public void setDelete_flag(boolean delete_flag) {
        this.delete_flag = delete_flag;
    }

    public void setModify_datetime(String modify_datetime) {
        this.modify_datetime = modify_datetime;
    }

    public void setOwner_username(String owner_username) {
        this.owner_username = owner_username;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setShare_flag(boolean share_flag) {
        this.share_flag = share_flag;
    }

    public void setSync_id(String sync_id) {
        this.sync_id = sync_id;
    }
}
