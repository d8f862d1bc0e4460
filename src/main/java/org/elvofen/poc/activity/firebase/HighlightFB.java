/*
 * Value object pairing a verse id with a highlight color, stored under the verse id. The empty
 * constructor serves Firebase deserialization.
 */
package org.elvofen.poc.activity.firebase;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class HighlightFB {
    String vId;
    String color;

    public HighlightFB() {
    }

    public HighlightFB(String vId, String color) {
        this.vId = vId;
        this.color = color;

    }

    public String getvId() {
        return vId;
    }

    public String getColor() {
        return color;
    }
}
