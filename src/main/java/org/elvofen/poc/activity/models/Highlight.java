/*
 * Records the color string of one verse's highlight, along with the highlight's own id.
 */
package org.elvofen.poc.activity.models;

public class Highlight {
    public String _id;
    public String verse_id;
    public String color;

    public Highlight(String _id, String verse_id, String color) {
        this._id = _id;
        this.verse_id = verse_id;
        this.color = color;
    }
}
