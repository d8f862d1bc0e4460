package org.elvofen.poc.activity.fragments;

/**
 * Posted on EventBus when a verse action is chosen: BOOKMARK, HIGHLIGHT (with its color, "" to remove)
 * or NOTE (noteID "11" saved, "0" removed, "" empty).
 */
public class VerseEvent {
    public String actionType;
    private String verseId;
    private String color;
    private String noteID;

    public VerseEvent(String verseId, String actionType) {
        this.verseId = verseId;
        this.actionType = actionType;
    }

    public String getVerseId() {
        return verseId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getNoteID() {
        return noteID;
    }

    public void setNoteID(String noteID) {
        this.noteID = noteID;
    }
}
