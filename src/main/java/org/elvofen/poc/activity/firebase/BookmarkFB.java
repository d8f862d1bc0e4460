/*
 * Value object holding one bookmarked verse id. The empty constructor serves Firebase
 * deserialization.
 */
package org.elvofen.poc.activity.firebase;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class BookmarkFB {
    String vId;

    public BookmarkFB() {
    }

    public BookmarkFB(String vId) {
        this.vId = vId;
    }

    public String getvId() {
        return vId;
    }
}
