/*
 * Caches user settings read from the app's default SharedPreferences: keep screen on, home screen,
 * back button, full screen, two hide flags, a version string and a text style. The constructor
 * calls refreshSettings, which copies the stored values into fields. The is* methods,
 * getEnBibleVersion and getTextStyle return those copies, so they reflect preference changes only
 * after refreshSettings runs again. The public getIs* methods and getFontFixType read the stored
 * value on every call instead.
 */
package org.elvofen.poc.activity.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsModel {

    /**
     * Default preferences, the same store any settings screen writing to the default file would
     * update.
     */
    SharedPreferences mySettingsPref;
    private boolean keepScreenOn;
    private boolean isBookListHomeScreen;
    private String enBibleVersion;
    private String textStyle;
    private boolean isBackButtonBookList;
    private boolean isFullScreenEnabled;
    private boolean isHideNavigationStrip;
    private boolean isHideVerseSelectorFragment;

    public boolean isHideNavigationStrip() {
        return isHideNavigationStrip;
    }

    public boolean isFullScreenEnabled() {
        return isFullScreenEnabled;
    }

    public boolean isBookListHomeScreen() {
        return isBookListHomeScreen;
    }

    /**
     * Reads the navigation_strip key directly, unlike isHideNavigationStrip, which returns the
     * cached copy.
     */
    public boolean getIsHideNavigationStrip(){
        return mySettingsPref.getBoolean("navigation_strip",false);
    }

    public boolean isHideVerseSelectorFragment() {
        return isHideVerseSelectorFragment;
    }

    private boolean getIsHideVerseSelectorFragment(){
        return mySettingsPref.getBoolean("hide_verse_fragment",false);
    }

    public boolean getIsFullScreenEnabled(){
        return mySettingsPref.getBoolean("full_screen_option",false);
    }

    public boolean getIsBookListHomeScreen(){
        return mySettingsPref.getBoolean("home_screen_options",false);
    }

    public boolean getIsBackButtonBookList() {
        return mySettingsPref.getBoolean("exit_on_back",false);
    }

    public boolean isBackButtonBookList() {
        return isBackButtonBookList;
    }

    public SettingsModel(Context context) {
        super();
        mySettingsPref = PreferenceManager.getDefaultSharedPreferences(context);
        refreshSettings();
    }

    public String getEnBibleVersion() {
        return enBibleVersion;
    }

    /**
     * Re-reads every cached setting. It is synchronized on this instance, so concurrent refreshes
     * run one after another.
     */
    synchronized  public void refreshSettings(){
        textStyle = getTextStylePref();
        keepScreenOn = getIsKeepScreenOn();
        enBibleVersion = getEnVersion();
        isBackButtonBookList = getIsBackButtonBookList();
        isBookListHomeScreen = getIsBookListHomeScreen();
        isFullScreenEnabled = getIsFullScreenEnabled();
        isHideNavigationStrip = getIsHideNavigationStrip();
        isHideVerseSelectorFragment = getIsHideVerseSelectorFragment();
    }

    public String getTextStyle() {
        return textStyle;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    private boolean getIsKeepScreenOn(){
        return mySettingsPref.getBoolean("keep_screen_on",false);
    }

    private String getEnVersion(){
        // Defaults to "RSVCE2" when no version has been chosen.
        return mySettingsPref.getString("en_bible_version","RSVCE2");
    }

    private String getTextStylePref() {
        // The font_size key holds a style name, not a number. It defaults to "verseStyleMedium".
        return mySettingsPref.getString("font_size", "verseStyleMedium");
    }
    /**
     * Not cached: each call reads font_fix, defaulting to "Fix1".
     */
    public String getFontFixType() {
        return mySettingsPref.getString("font_fix","Fix1");
    }
}
