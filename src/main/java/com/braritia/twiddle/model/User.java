package com.braritia.twiddle.model;

import android.text.TextUtils;

import com.google.firebase.firestore.Exclude;

import java.io.Serializable;

/**
 * A users/{uid} document. The id is the document id and is not stored in the document.
 */
@com.google.firebase.firestore.IgnoreExtraProperties
public class User implements Serializable {

    @Exclude
    public String id;

    public String username;
    public String firstname;
    public String lastname;
    public String email;
    public String birthday;
    public String gender;
    public String role;
    public String description;
    public long createdAt;

    public String profilePhotoUrl;
    /**
     * Falls back to profilePhotoUrl in getProfilePhotoSmall while empty.
     */
    public String profilePhotoSmall = "";
    public String facebook_id;

    public boolean sendBirdEnabled;

    /**
     * Counters start at 0 rather than null when a document omits them.
     */
    public Long followedCount = 0L;
    public Long followsCount = 0L;
    public Long twiddlesCount = 0L;

    public User() {
    }

    public User setId(String id) {
        this.id = id;
        return this;
    }

    public String getProfilePhotoSmall() {
        return TextUtils.isEmpty(profilePhotoSmall) ? profilePhotoUrl : profilePhotoSmall;
    }
}
