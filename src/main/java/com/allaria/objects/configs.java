/*
 * Carries a set of client, user and login strings behind plain getters and setters, with no
 * checks, parsing or JSON conversion; every field starts null until it is set. Being Serializable
 * lets an instance be written out and restored whole with Java serialization.
 */
package com.allaria.objects;

import java.io.Serializable;

public class configs implements Serializable {
    /**
     * Fixed at 1, so Java serialization keeps matching stored instances after fields are added; a
     * field missing from old data comes back null.
     */
    private static final long serialVersionUID = 1L;
    private String mClientName;
    private String mClientID;
    private String mUserID;
    private String mFullName;
    private String mUsername;
    private String mLoginActivity;
    /**
     * The hash and salt are stored and returned exactly as given; nothing in this class computes
     * or compares them.
     */
    private String mHash;
    private String mSalt;
    private String mClients;
    private String mSourceID;
    public void setClientName(String client_Name) {
        mClientName = client_Name;
    }
    public String getClientName() {
        return mClientName;
    }
    public void setClientID(String client_ID) {
        mClientID = client_ID;
    }
    public String getClientID() {
        return mClientID;
    }
    public void setUserID(String user_ID) {
        mUserID = user_ID;
    }
    public String getUserID() {
        return mUserID;
    }
    public void setLoginActivity(String loginactivity) {
        mLoginActivity = loginactivity;
    }
    public String getLoginActivity() {
        return mLoginActivity;
    }
    public void setHash(String hash) {
        mHash = hash;
    }
    public String getHash() {
        return mHash;
    }
    public void setSalt(String salt) {
        mSalt = salt;
    }
    public String getSalt() {
        return mSalt;
    }
    public void setClients(String clients) {
        mClients = clients;
    }
    public String getClients() {
        return mClients;
    }
    public void setUsername(String username) { mUsername = username; }
    public String getUsername() { return mUsername; }
    public String getSourceID() {
        return mSourceID;
    }
    public final void setSourceID(String sourceid) {
        mSourceID = sourceid;
    }
    public String getFullName() {
        return mFullName;
    }
    public final void setFullName(String FullName) {
        mFullName = FullName;
    }
}
