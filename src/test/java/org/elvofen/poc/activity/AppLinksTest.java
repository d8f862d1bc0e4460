/*
 * Tests the static link helpers in BibleApplication by checking the intents they start from a
 * plain activity. Store links should open market URIs, and when no activity can handle them the
 * helpers show a toast instead. Sharing sends plain text. Feedback starts a chooser only when some
 * app answers mailto:. A further test checks the layout-direction and class-value helpers in
 * ApiModelOutline.
 */
package org.elvofen.poc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LayoutDirection;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.streams.jdk8.ApiModelOutline;
import me.zhanghai.android.materialprogressbar.internal.AnimationScaleListDrawableCompat;
import me.zhanghai.android.materialprogressbar.internal.DrawableContainerCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(PocTestRunner.class)
public class AppLinksTest {
    // the links are opened from a screen of the app
    private final Activity app = Robolectric.setupActivity(Activity.class);

    private Intent started() {
        // Takes the next intent the activity started and removes it from the queue, so each call
        // sees only the intent of the call before it, or null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void storeLinksOpenTheMarketOrSaySoWhenNoStoreCan() {
        BibleApplication.rateApp(app);
        // When nothing checks whether an activity resolves, the rate link is started as a market
        // details URI for the app's package.
        assertEquals(Uri.parse("market://details?id=org.elvofen.poc.activity"), started().getData());
        BibleApplication.moreApps(app);
        Intent more = started();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q=pub:Jesus Youth", more.getData().toString());

        // From here on an intent that no activity resolves is not started, and no store app is
        // registered, so both helpers fall back to their toasts.
        shadowOf(app.getApplication()).checkActivities(true);
        BibleApplication.rateApp(app);
        assertEquals("Playstore not found!!", ShadowToast.getTextOfLatestToast());
        BibleApplication.moreApps(app);
        assertEquals("PlayStore not found!!", ShadowToast.getTextOfLatestToast());
        // The fallback started nothing, so the queue of started intents is empty.
        assertNull(started());
    }

    @Test
    public void shareAndFeedback() {
        BibleApplication.shareApp(app, "Read the Bible");
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Read the Bible", share.getStringExtra(Intent.EXTRA_TEXT));

        BibleApplication.sendFeedback(app);
        // No mailto handler is registered yet, so the helper is expected to check for one and
        // start nothing.
        assertNull(started());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registering a mail activity for ACTION_SENDTO with mailto: is what lets sendFeedback go
        // on to start its chooser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        BibleApplication.sendFeedback(app);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Feedback:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The real mail intent is wrapped inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("POC Malayalam Bible Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi Developer,\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void apiModelOutline() {
        DrawableContainerCompat drawable = new AnimationScaleListDrawableCompat(new Drawable[]{new ColorDrawable()});
        drawable.setLayoutDirection(LayoutDirection.RTL);
        // The helper should report whatever direction was last set on the drawable, RTL and then
        // LTR.
        assertEquals(LayoutDirection.RTL, ApiModelOutline.layoutDirection(drawable));
        drawable.setLayoutDirection(LayoutDirection.LTR);
        assertEquals(LayoutDirection.LTR, ApiModelOutline.layoutDirection(drawable));

        // Counts how many times computeValue runs, which shows whether a value was cached.
        AtomicInteger computed = new AtomicInteger();
        ClassValue<String> names = new ClassValue<String>() {
            @Override
            protected String computeValue(Class<?> type) {
                computed.incrementAndGet();
                return type.getSimpleName();
            }
        };
        assertEquals("Verse", ApiModelOutline.cachedValue(names, org.elvofen.poc.activity.db.Verse.class));
        assertEquals("Verse", ApiModelOutline.cachedValue(names, org.elvofen.poc.activity.db.Verse.class));
        // ClassValue keeps one value per class, so two lookups for Verse run computeValue only
        // once.
        assertEquals(1, computed.get());
    }
}
