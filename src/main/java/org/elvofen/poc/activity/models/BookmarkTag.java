/*
 * Links one bookmark to one tag by their ids, alongside the link row's own id.
 */
package org.elvofen.poc.activity.models;

public class BookmarkTag {

    public String _id;
    public String bookmark_id;
    public String tag_id;

    public BookmarkTag(String _id, String bookmark_id, String tag_id) {

        this._id = _id;
        this.bookmark_id = bookmark_id;
        this.tag_id = tag_id;
    }
}
