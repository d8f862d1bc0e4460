/*
 * Walks the text one char at a time, looking one char ahead after each consonant. A consonant adds
 * its Latin letters, then either the next vowel sign's letters, nothing when a virama follows, or
 * the inherent "a". Vowels, chillus, anusvara and visarga map directly.
 */
package org.elvofen.poc.activity.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Transliterates Malayalam script into Latin letters. Characters that are not Malayalam pass through.
 */
public class Ml2En {
    private static final char VIRAMA = '\u0d4d';
    private static final char ZWJ = '\u200d';

    /**
     * Each array must pair with its string letter by letter. table() iterates over the array's
     * length, so an array longer than its string throws.
     */
    private static final String CONSONANTS = "കഖഗഘങചഛജഝഞടഠഡഢണതഥദധനപഫബഭമയരലവശഷസഹളഴറ";
    private static final String[] CONSONANTS_EN = {"k", "kh", "g", "gh", "ng", "ch", "chh", "j", "jh", "nj",
            "t", "th", "d", "dh", "n", "th", "th", "d", "dh", "n", "p", "ph", "b", "bh", "m",
            "y", "r", "l", "v", "sh", "sh", "s", "h", "l", "zh", "r"};
    private static final String VOWEL_SIGNS = "ാിീുൂൃെേൈൊോൌൗ";
    private static final String[] VOWEL_SIGNS_EN = {"aa", "i", "ee", "u", "oo", "ru", "e", "e", "ai", "o", "o",
            "au", "au"};
    // vowels, chillus, anusvara and visarga
    private static final String OTHERS = "അആഇഈഉഊഋഎഏഐഒഓഔൺൻർൽൾൿംഃ";
    private static final String[] OTHERS_EN = {"a", "aa", "i", "ee", "u", "oo", "ru", "e", "e", "ai", "o", "o",
            "au", "n", "n", "r", "l", "l", "k", "m", "h"};

    private static final Map<Character, String> consonants = table(CONSONANTS, CONSONANTS_EN);
    private static final Map<Character, String> vowelSigns = table(VOWEL_SIGNS, VOWEL_SIGNS_EN);
    private static final Map<Character, String> others = table(OTHERS, OTHERS_EN);

    private static Map<Character, String> table(String malayalam, String[] english) {
        Map<Character, String> map = new HashMap<>();
        for (int i = 0; i < english.length; i++) {
            map.put(malayalam.charAt(i), english[i]);
        }
        return map;
    }

    public static String convert2EN(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // 0 marks the end of the text. It is in no map and is not the virama, so a final
            // consonant gets its "a".
            char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
            if (consonants.containsKey(c)) {
                sb.append(consonants.get(c));
                if (vowelSigns.containsKey(next)) {
                    sb.append(vowelSigns.get(next));
                    // Consumes the vowel sign, so ക followed by ാ gives "kaa" from two chars.
                    i++;
                } else if (next == VIRAMA) {
                    // no inherent vowel; a ZWJ after the virama only marks the chillu form
                    i++;
                    // A virama at the very end leaves nothing to check, so the bounds test comes
                    // first.
                    if (i + 1 < text.length() && text.charAt(i + 1) == ZWJ) {
                        i++;
                    }
                } else {
                    sb.append('a');
                }
            } else if (others.containsKey(c)) {
                sb.append(others.get(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
