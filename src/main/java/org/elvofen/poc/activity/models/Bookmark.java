/*
 * Holds one bookmark row: its own id and the id of the marked verse.
 */
package org.elvofen.poc.activity.models;

public class Bookmark {
    public String _id;
    public String verse_id;

    public Bookmark(String _id, String verse_id) {
        this._id = _id;
        this.verse_id = verse_id;
    }
}
