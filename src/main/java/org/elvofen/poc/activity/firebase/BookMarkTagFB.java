/*
 * Value object pairing a verse id with a tag name. Its empty constructor lets Firebase rebuild it
 * from a snapshot.
 */
package org.elvofen.poc.activity.firebase;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class BookMarkTagFB {
    String vId;
    String tag;

    public BookMarkTagFB(String vId, String tag) {
        this.vId = vId;
        this.tag = tag;
    }

    public BookMarkTagFB() {
    }

    public String getvId() {
        return vId;
    }

    public String getTag() {
        return tag;
    }
}
