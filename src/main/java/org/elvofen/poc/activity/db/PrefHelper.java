/*
 * Keeps app state in a private SharedPreferences file named AppPref through one lazily created
 * instance. It stores whether the database is prepared, a sign-in alert counter, the last book,
 * chapter and verse, a dual-language flag and the text size. Each setter writes one key and
 * commits it synchronously. Each getter returns a fixed default when its key was never written.
 */
package org.elvofen.poc.activity.db;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {

    private static PrefHelper prefHelper;
    private SharedPreferences preferences;
    /**
     * Every setter replaces this editor, so it carries nothing from one call to the next.
     */
    private SharedPreferences.Editor editor;

    private PrefHelper(Context context){
        preferences = context.getApplicationContext().getSharedPreferences("AppPref", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used, through its application context; later calls get the
     * same instance.
     */
    public static PrefHelper getInstance(Context context){
        prefHelper = prefHelper == null ? new PrefHelper(context) : prefHelper;
        return prefHelper;
    }

    public void setIsDatabasePrepared(boolean isDatabasePrepared){
        editor = preferences.edit();
        editor.putBoolean("isDatabasePrepared",isDatabasePrepared);
        // commit writes to storage before returning. Its true or false result is ignored here and
        // in the other setters.
        editor.commit();
    }

    public void setCloudSignInAlertNumber(int cloudSignInAlertNumber){
        editor = preferences.edit();
        editor.putInt("cloudSignInAlertNumber",cloudSignInAlertNumber);
        editor.commit();
    }

    public boolean isDatabasePrepared(){
        return preferences.getBoolean("isDatabasePrepared",false);
    }
    public int getBook(){
        // Defaults when unset are book 49, chapter 0 and verse 0. The setter for each key
        // overwrites its default.
        return preferences.getInt("book",49);
    }

    public int getCloudSignInAlertNumber(){
        // Returns 3 until a value is stored.
        return preferences.getInt("cloudSignInAlertNumber",3);
    }

    public void setBook(int book){
        editor = preferences.edit();
        editor.putInt("book",book);
        editor.commit();
    }

    public int getChapter(){
        return preferences.getInt("chapter",0);
    }
    public void setChapter(int chapter){
        editor = preferences.edit();
        editor.putInt("chapter",chapter);
        editor.commit();
    }
    public int getVerse(){
        return preferences.getInt("verse",0);
    }
    public void setVerse(int verse){
        editor = preferences.edit();
        editor.putInt("verse",verse);
        editor.commit();
    }
    public boolean isDualLang(){
        return preferences.getBoolean("isDual",false);
    }
    public void setDualLang(boolean isDual){
        editor = preferences.edit();
        editor.putBoolean("isDual",isDual);
        editor.commit();
    }

    public void setTextSize(int textSize) {
        editor = preferences.edit();
        editor.putInt("textSize",textSize);
        editor.commit();
    }

    public int getTextSize() {
        // Returns 16 until a size is stored.
        return preferences.getInt("textSize",16);
    }
}
