/*
 * Value object holding one tag name, stored under the hash of that name. The empty constructor
 * serves Firebase deserialization.
 */
package org.elvofen.poc.activity.firebase;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class TagFB {
    String tag;

    public TagFB(String tag) {
        this.tag = tag;
    }

    public TagFB() {
    }

    public String getTag() {
        return tag;
    }
}
