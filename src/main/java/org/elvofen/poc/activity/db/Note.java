/*
 * Adds the text of a note to a verse record, passing the verse fields to Verse unchanged.
 */
package org.elvofen.poc.activity.db;

public class Note extends Verse {
    private String note;

    public Note(String verseId, String book, String bookNo, String chapter, String verseNo, String verse, String note) {
        super(verseId, book, bookNo, chapter, verseNo, verse);
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
