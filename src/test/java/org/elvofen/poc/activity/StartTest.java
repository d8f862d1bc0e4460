/*
 * Checks that a plain launch opens John chapter 1 and that the first two verse rows begin with
 * verses 1 and 2.
 */
package org.elvofen.poc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PocTestBase {

    @Test
    public void launcherShowsJohnChapterOne() throws Exception {
        HomeActivity home = launch();

        assertEquals("യോഹന്നാൻ 1", home.getTitle().toString());
        List<String> verses = texts(shownVerses(home), R.id.textViewVerse);
        // The first verse text is also the failure message, so a mismatch shows what was actually
        // on screen.
        assertTrue(verses.get(0), verses.get(0).startsWith("1 ഇതു യോഹന്നാൻ ഒന്നാം"));
        assertTrue(verses.get(1).startsWith("2 വെളിച്ചം ഇരുളിൽ"));
    }
}
