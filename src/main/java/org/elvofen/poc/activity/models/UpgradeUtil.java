/*
 * Static lists of notes, highlights, bookmarks, tags and bookmark-tag links, shared across the
 * whole process.
 */
package org.elvofen.poc.activity.models;

import java.util.ArrayList;

public class UpgradeUtil {

    public static ArrayList<Note> notes;
    public static ArrayList<Highlight> highlights;
    public static ArrayList<Bookmark> bookmarks;
    public static ArrayList<Tag> tags;
    public static ArrayList<BookmarkTag> bookmarkTags;
}
