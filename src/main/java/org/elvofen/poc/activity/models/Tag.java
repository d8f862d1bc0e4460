/*
 * Holds one tag's id and its text label.
 */
package org.elvofen.poc.activity.models;

public class Tag {

    public String _id;
    public String tag;

    public Tag(String _id, String tag) {

        this._id = _id;
        this.tag = tag;
    }
}
