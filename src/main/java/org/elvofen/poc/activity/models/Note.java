/*
 * Pairs a note's text with the id of its verse and the note's own id.
 */
package org.elvofen.poc.activity.models;

public class Note {
    public String _id;
    public String verse_id;
    public String note;

    public Note(String _id, String verse_id, String note) {
        this._id = _id;
        this.verse_id = verse_id;
        this.note = note;
    }
}
