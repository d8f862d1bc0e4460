package org.elvofen.poc.activity.db;

import java.util.ArrayList;

/**
 * Plain holder for one verse row. Which fields get set depends on the constructor used; the rest
 * stay null.
 */
public class Verse {
    private String verseId;
    //order of the verses
    private String sortID;
    private String book;
    private String chapter;
    private String verseNo;
    private String verse;
    private ArrayList<String> tagList;
    private String bookNo;
    //Gets the heading of the chapter
    private String heading;
    private String noteId;
    private String bookMarkId;
    private String color;
    private String verseEn;

    //if no note, just pass null
    public Verse(String verseId, String noteId, String bookMarkId, String book, String verse, String bookNo,
                 String chapter, String verseNo, String heading, String color, String verseEn) {
        this.verseId = verseId;
        this.heading = heading;
        this.noteId = noteId;
        this.bookMarkId = bookMarkId;
        this.book = book;
        this.verse = verse;
        this.bookNo = bookNo;
        this.chapter=chapter;
        this.verseNo =verseNo;
        this.color=color;
        this.verseEn = verseEn;
    }

    /**
     * Leaves heading, noteId, bookMarkId, color, verseEn, tagList and sortID null.
     */
    public Verse(String verseId, String book, String bookNo,
                 String chapter, String verseNo, String verse) {
        this.verseId = verseId;
        this.book = book;
        this.bookNo = bookNo;
        this.chapter=chapter;
        this.verseNo =verseNo;
        this.verse = verse;
    }

    /**
     * Leaves heading, noteId, bookMarkId, color and verseEn null, so getColor() returns -1.
     */
    public Verse(String verseId, String book, String bookNo,
                 String chapter, String verseNo, String verse, ArrayList<String> tagList, String sortID) {
        this.verseId = verseId;
        this.book = book;
        this.bookNo = bookNo;
        this.chapter=chapter;
        this.verseNo =verseNo;
        this.verse = verse;
        this.tagList = tagList;
        this.sortID = sortID;
    }

    /**
     * Returns -1 when color is null or blank. Otherwise color must parse as an int, for example
     * "5" gives 5; a non-numeric value throws NumberFormatException.
     */
    public int getColor() {
        if (color == null || color.trim().equals("")) {
            return -1;
        }
        return Integer.parseInt(this.color);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getVerseEn() {
        return verseEn;
    }

    public String getVerseId() {
        return verseId;
    }

    public String getSortID () {
        return sortID;
    }

    public void setSortID (String sortID) {
        this.sortID = sortID;
    }

    public String getVerseNo() {
        return verseNo;
    }

    public String getNoteId () {
        return noteId;
    }

    public void setNoteId (String noteId) {
        this.noteId = noteId;
    }

    public String getBookMarkId () {
        return bookMarkId;
    }

    public void setBookMarkId (String bookMarkId) {
        this.bookMarkId = bookMarkId;
    }

    public String getVerse() {
        return verse;
    }

    public String getBook() {
        return book;
    }

    public String getChapter() {
        return chapter;
    }

    public String getBookNo() {
        return bookNo;
    }

    public String getHeading() {
        return heading;
    }

    /**
     * Returns the stored list itself, so changes to it are seen by this verse.
     */
    public ArrayList<String> getTagList () {
        return tagList;
    }

    public void setTagList (ArrayList<String> tagList) {
        this.tagList = tagList;
    }
}
