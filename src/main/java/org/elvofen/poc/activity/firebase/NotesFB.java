/*
 * Value object pairing a verse id with note text, stored under the verse id. The empty constructor
 * serves Firebase deserialization.
 */
package org.elvofen.poc.activity.firebase;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class NotesFB {
    String vId;
    String note;

    public NotesFB() {
    }

    public NotesFB(String vId, String note) {
        this.vId = vId;
        this.note = note;
    }

    public String getvId() {
        return vId;
    }

    public String getNote() {
        return note;
    }

}
