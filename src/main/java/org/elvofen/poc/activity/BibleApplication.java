/*
 * Holds process-wide state for the app: the database, settings and preference helpers, the
 * reader's selected book, chapter and verse, the list of books read from the database, and cached
 * fonts. It also offers static helpers that launch store, share and email intents. onCreate sets
 * up the helpers first, because populateBooks needs dbHelper and loadBibleConfig needs prefHelper.
 * loadBibleConfig restores the saved position from preferences, and setBibleConfig writes it back.
 * getbookIndexFromBookNoChapter and setCurrentBookIndex convert between a book-and-chapter pair
 * and one running chapter number, using bookList order and each book's chapter count.
 */
package org.elvofen.poc.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import org.elvofen.poc.activity.db.Book;
import org.elvofen.poc.activity.db.DBHelper;
import org.elvofen.poc.activity.db.PrefHelper;
import org.elvofen.poc.activity.db.SettingsModel;
import org.elvofen.poc.activity.firebase.FireBaseHelper;

public class BibleApplication extends Application {

    private static final String TAG = "BibleApplication";

    /**
     * Chooses between the two font sets in the typeface getters; onCreate sets it to false.
     */
    private static boolean isOldDevice;
    /**
     * Static, so a font loaded once is reused for the life of the process instead of being read
     * again from assets.
     */
    private static Typeface typeface;
    private static Typeface typefaceBold;

    private DBHelper dbHelper;
    private SettingsModel settingsModel;
    private PrefHelper prefHelper;

    /**
     * -1 means no position yet; loadBibleConfig replaces these with the saved values during
     * onCreate.
     */
    private int currentSelectedBook=-1;
    private int currentSelectedChapter=-1;
    private int currentSelectedVerse=-1;

    /**
     * Position in this list is the book number used by the index conversions; populateBooks
     * appends rows without clearing, so each call adds the books again.
     */
    private ArrayList<Book> bookList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // If any step here throws, the fields after it stay null and the selected position stays
        // at -1; the error is only logged.
        try {
            // DBHelper initialization
            dbHelper = DBHelper.getInstance(getApplicationContext());
            
            settingsModel = new SettingsModel(getApplicationContext());
            isOldDevice = false;

            // PrefHelper initialization
            prefHelper = PrefHelper.getInstance(this);

            // Populate books only if database is prepared
            if (prefHelper != null && prefHelper.isDatabasePrepared()) {
                // Until the preferences report the database as prepared, bookList stays empty and
                // the index methods have no chapter counts to add up.
                populateBooks();
            }

            loadBibleConfig();

            // Firebase initialization with error handling
            try {
                // Has its own try, so a Firebase error is logged under its own message, and the
                // helper is created only when a user is signed in.
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                if (mAuth != null && mAuth.getCurrentUser() != null) {
                    FireBaseHelper.getInstance(this);
                }
            } catch (Exception e) {
                Log.e(TAG, "Firebase initialization failed", e);
            }

        } catch (Exception e) {
            Log.e(TAG, "Application initialization failed", e);
        }
    }

    /**
     * Adds the chapter counts of every book before the selected one, then adds the selected
     * chapter. Example: with books of 50 and 40 chapters, book 1 and chapter 3 give 50 + 3 = 53.
     * Chapter counts are strings, so a non-numeric count throws NumberFormatException.
     */
    public int getbookIndexFromBookNoChapter(){
        ArrayList<Book> bookList=getBookList();
        int bookIndex=0;

        for(int i=0;i<currentSelectedBook;i++)
            bookIndex+=Integer.parseInt(bookList.get(i).getChapterCount());

        bookIndex+=getCurrentSelectedChapter();

        return bookIndex;
    }

    /**
     * Synchronized so concurrent callers cannot both create a model; it builds one if onCreate
     * never did, otherwise reloads the existing one.
     */
    public synchronized void refreshSettings(){
        if(settingsModel==null)
            settingsModel = new SettingsModel(getApplicationContext());
        else
            settingsModel.refreshSettings();
    }

    public SettingsModel getSettings() {
        return settingsModel;
    }

    public void loadBibleConfig(){
        currentSelectedBook=prefHelper.getBook();
        currentSelectedChapter=prefHelper.getChapter();
        currentSelectedVerse=prefHelper.getVerse();
    }

    public void setBibleConfig(){
        prefHelper.setBook(currentSelectedBook);
        prefHelper.setChapter(currentSelectedChapter);
        prefHelper.setVerse(currentSelectedVerse);
    }

    /**
     * Reads every book row into bookList. Each row runs in its own try, so a row with a missing
     * column or a conversion error is logged and skipped while the remaining rows still load.
     */
    public void populateBooks() {
        try {
            if (dbHelper == null) {
                Log.e(TAG, "DBHelper is null, cannot populate books");
                return;
            }

            Cursor cursor = dbHelper.getBooks();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (true) {
                    try {
                        // Safe column index access
                        int columnBookId = cursor.getColumnIndex("_id");
                        int columnChapterCount = cursor.getColumnIndex("chapter_count");
                        int columnBookShortName = cursor.getColumnIndex("book_short_name");
                        int columnBookMalName = cursor.getColumnIndex("book_mal_name");
                        int columnBookEngName = cursor.getColumnIndex("book_eng_name");
                        int columnBookAlias = cursor.getColumnIndex("book_cat");

                        // Validate column indices
                        if (columnBookId >= 0 && columnChapterCount >= 0 && columnBookShortName >= 0
                                && columnBookMalName >= 0 && columnBookEngName >= 0 && columnBookAlias >= 0) {

                            String bookId = cursor.getString(columnBookId);
                            String chapterCount = cursor.getString(columnChapterCount);
                            String bookShortName = cursor.getString(columnBookShortName);
                            String bookMalName = cursor.getString(columnBookMalName);
                            String bookEngName = cursor.getString(columnBookEngName);
                            String bookAlias = cursor.getString(columnBookAlias);

                            // Validate data before adding
                            if (bookId != null && chapterCount != null) {
                                Book book = new Book(bookId, chapterCount, bookShortName, bookMalName, bookEngName, bookAlias);
                                bookList.add(book);
                            }
                        } else {
                            Log.e(TAG, "Invalid column indices in database");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error processing book row", e);
                    }

                    // moveToNext returns false after the last row, which ends the loop.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error populating books", e);
            // Ensure bookList is at least initialized as empty
            if (bookList == null) {
                bookList = new ArrayList<>();
            }
        }
    }

    public ArrayList<Book> getBookList() {
        return bookList;
    }

    public Book getBook(int index) {
        return bookList.get(index);
    }

    public int getCurrentSelectedBook() {
        return currentSelectedBook;
    }

    public void setCurrentSelectedBook(int currentSelectedBook) {
        this.currentSelectedBook = currentSelectedBook;
    }

    /**
     * Reverses getbookIndexFromBookNoChapter. For each book it first sets the chapter to bookIndex
     * minus the chapters counted so far, then adds that book's count, and it stops once the total
     * passes bookIndex. Example: with counts 50 and 40 and bookIndex 53, book 0 sets chapter 53
     * and the total becomes 50, which is not above 53; book 1 sets chapter 3 and the total becomes
     * 90, so the book is 1 and the chapter is 3. If bookIndex reaches past the last book, the book
     * number does not change.
     */
    public void setCurrentBookIndex(int bookIndex){
        ArrayList<Book> bookList=getBookList();
        int totalChapter=0;
        for(int i=0;i<bookList.size();i++){
            setCurrentSelectedChapter(bookIndex - totalChapter);
            totalChapter+=Integer.parseInt(bookList.get(i).getChapterCount());
            if(totalChapter>bookIndex){
                setCurrentSelectedBook(i);
                break;
            }
        }
    }

    public int getCurrentSelectedChapter() {
        return currentSelectedChapter;
    }

    public void setCurrentSelectedChapter(int currentSelectedChapter) {
        this.currentSelectedChapter = currentSelectedChapter;
    }

    public int getCurrentSelectedVerse() {
        return currentSelectedVerse;
    }

    public void setCurrentSelectedVerse(int currentSelectedVerse) {
        this.currentSelectedVerse = currentSelectedVerse;
    }

    /**
     * Loads the font from assets on the first call; the old-device branch uses the same file for
     * regular and bold.
     */
    public Typeface getTypeFace() {
        if(typeface == null) {
            if (isOldDevice)
                typeface = Typeface.createFromAsset(getAssets(), "fonts/AnjaliOldLipi.ttf");
            else
                typeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSansMalayalam.ttf");
        }
        return typeface;
    }

    public Typeface getTypeFaceBold() {
        if(typefaceBold == null) {
            if (isOldDevice)
                typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/AnjaliOldLipi.ttf");
            else
                typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansMalayalam-Bold.ttf");
        }
        return typefaceBold;
    }

    /* App Rater */
    public static void rateApp(Context context)
    {
        try
        {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(rateIntent);
        }
        catch (Exception e)
        {
            Toast.makeText(context, "Playstore not found!!", Toast.LENGTH_SHORT).show();
        }
    }

    /* Share App */
    public static void shareApp(Context context, String message)
    {
        // Not wrapped in a try and sent without a chooser, so startActivity throws if no app
        // accepts plain text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    /* More Apps */
    public static void moreApps(Context context)
    {
        try
        {
            // Uses the same store fallback as rateApp: a failed launch shows a toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Jesus Youth")));
        }
        catch (Exception anfe)
        {
            Toast.makeText(context, "PlayStore not found!!", Toast.LENGTH_SHORT).show();
        }
    }

    /* Send Feedback*/
    public static void sendFeedback(Context context)
    {
        Intent sendEmail = new Intent(Intent.ACTION_SENDTO);
        sendEmail.setData(Uri.parse("mailto:"));
        sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
        sendEmail.putExtra(Intent.EXTRA_SUBJECT, "POC Malayalam Bible Feedback");
        sendEmail.putExtra(Intent.EXTRA_TEXT, "Hi Developer,\n");

        // Starts the chooser only when some app can handle a mailto intent; otherwise the method
        // returns without any message.
        if (sendEmail.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(sendEmail,"Feedback:"));
        }
    }
}
