package org.elvofen.poc.activity.font;

/**
 * Rewrites the Malayalam stored in the database into the forms the bundled Noto font draws:
 * chillu letters stored as consonant + virama + ZWJ become the atomic chillus, and two-part
 * vowel signs become the single vowel sign.
 */
public class MLFontFix {
    private static final String[][] FIX1 = {
            {"\u0d23\u0d4d\u200d", "\u0d7a"},
            {"\u0d28\u0d4d\u200d", "\u0d7b"},
            {"\u0d30\u0d4d\u200d", "\u0d7c"},
            {"\u0d32\u0d4d\u200d", "\u0d7d"},
            {"\u0d33\u0d4d\u200d", "\u0d7e"},
            {"\u0d46\u0d3e", "\u0d4a"},
            {"\u0d47\u0d3e", "\u0d4b"},
            {"\u0d46\u0d57", "\u0d4c"},
    };

    public static String fix(String text, String fontFixType) {
        if (text == null || !"Fix1".equals(fontFixType)) {
            return text;
        }
        for (String[] pair : FIX1) {
            text = text.replace(pair[0], pair[1]);
        }
        return text;
    }
}
