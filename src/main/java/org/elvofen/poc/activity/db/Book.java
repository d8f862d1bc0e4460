/*
 * Holds one book's record: an id, its chapter count and several name strings, all kept as strings.
 * The constructor sets them once and the getters only read them.
 */
package org.elvofen.poc.activity.db;

public class Book {
    private String id;
    /**
     * This is a String rather than a number, so callers must parse it before using it as a count.
     */
    private String chapterCount;
    private String bookShortName;
    private String bookMalName;
    private String bookEngName;
    //book_cat of the books table
    private String bookAlias;

    public Book(String id, String chapterCount, String bookShortName, String bookMalName, String bookEngName,
                String bookAlias) {
        this.id = id;
        this.chapterCount = chapterCount;
        this.bookShortName = bookShortName;
        this.bookMalName = bookMalName;
        this.bookEngName = bookEngName;
        this.bookAlias = bookAlias;
    }

    public String getId() {
        return id;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public String getBookShortName() {
        return bookShortName;
    }

    public String getBookMalName() {
        return bookMalName;
    }

    public String getBookEngName() {
        return bookEngName;
    }
}
