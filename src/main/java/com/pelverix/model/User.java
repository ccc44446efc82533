/*
 * The user is mapped two ways: to an ORMLite table keyed by userID, and to JSON through Gson. Each
 * @DatabaseField becomes a column; userName has no annotation and stays out of the table. Only
 * some fields have accessors, and setTel and setIsSuccess are the only setters.
 */
package com.pelverix.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signed-in user, as the server describes it. Also kept as JSON in the preferences.
 */
@DatabaseTable(tableName = "_user")
public class User {

    /**
     * userID is the table's primary key, so it must be set before a user is stored, and it
     * identifies that user's row.
     */
    @DatabaseField(id = true)
    private String userID;
    @DatabaseField
    private String userIconURL;
    @DatabaseField
    private boolean newUser;
    @DatabaseField
    private boolean tempUser;
    /** "true" right after a login succeeded. */
    @DatabaseField
    private String isSuccess;
    /** The user's gold, "androidGoldNum" in the server's JSON. */
    @SerializedName("androidGoldNum")
    @DatabaseField
    private float AndroidGoldNum;
    @DatabaseField
    private String extra1;
    @DatabaseField
    private String extra2;
    @DatabaseField
    private String tel;
    @DatabaseField
    private String lastLoginDeviceID;
    /**
     * IsLogin is stored as text, unlike the boolean columns newUser and tempUser.
     */
    @DatabaseField
    private String IsLogin;
    @DatabaseField
    private String gender;
    @DatabaseField
    private String userIntro;
    /** The name shown for the user (from the server; not a column). */
    private String userName;

    /**
     * ORMLite and Gson both build instances through this no-argument constructor.
     */
    public User() {
    }

    public String getUserID() {
        return userID;
    }

    public String getUserIconURL() {
        return userIconURL;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public boolean isTempUser() {
        return tempUser;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getUserName() {
        return userName;
    }

    public float getAndroidGoldNum() {
        return AndroidGoldNum;
    }
}
