/*
 * Runs the app under Robolectric and gives UI tests one shared way to drive it. launch finds the
 * launcher activity from the manifest, and start builds it through setup and records its
 * controller. After each test, the hook closes every recorded controller and then nulls the static
 * singletons: database helper, preferences, Firebase, event bus and fragment flags. That way the
 * next test starts from a fresh app. Before each test, AsyncTask work is set to run inline, and
 * the helpers that tap menus, rows, dialogs and gestures drain the main looper so each result can
 * be checked right after.
 */
package org.elvofen.poc.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.elvofen.poc.activity.db.DBHelper;
import org.elvofen.poc.activity.db.PrefHelper;
import org.elvofen.poc.activity.firebase.FireBaseHelper;
import org.elvofen.poc.activity.fragments.QuickSettingsDialogFragment;
import org.elvofen.poc.activity.fragments.VerseFragment;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app the way Android does and resets the app's static singletons between tests. */
public abstract class PocTestBase {
    /**
     * Every controller started through start, in launch order. closeAll empties it, and tests may
     * reach back into it, for example to recreate the first activity.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void runAsyncTasksInline() {
        // Runs each AsyncTask's background work directly on the calling thread, so it finishes
        // inside the call that starts it. Whatever it posts to the main looper waits for the next
        // idle(). Tests that swap the executor call this again to restore inline runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Closes the activities started so far, as a user leaving the app does. */
    protected void closeAll() {
        for (ActivityController<?> controller : controllers) {
            try {
                // Steps through pause, stop and destroy in lifecycle order. If the test already
                // finished or destroyed an activity, its controller throws, and that is swallowed
                // so the remaining ones still close.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        // Cleared so a later closeAll does not drive the same controllers a second time.
        controllers.clear();
    }

    @After
    public void resetSingletons() throws Exception {
        // Activities go first, so none of them still uses the database or event bus when those are
        // reset below.
        closeAll();
        // The helper is closed before its static field is nulled, so the next getInstance opens a
        // new connection instead of leaving this one open.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        setStatic(DBHelper.class, "dBHelper", null);
        setStatic(PrefHelper.class, "prefHelper", null);
        FireBaseHelper.destroyObject();
        // Dropping the cached FirebaseDatabase and signing out of FirebaseAuth keeps a test from
        // inheriting another test's session.
        setStatic(FirebaseDatabase.class, "instance", null);
        FirebaseAuth.getInstance().signOut();
        // Clearing the default EventBus drops subscribers that the previous test's activities
        // registered.
        setStatic(EventBus.class, "defaultInstance", null);
        // These static UI flags outlive a test within the same JVM, so full-screen and English
        // mode are set back to false.
        setStatic(VerseFragment.class, "isFullScreen", false);
        QuickSettingsDialogFragment.isEnglish = false;
    }

    /**
     * Writes a private static field by reflection. A wrong name throws NoSuchFieldException, which
     * fails the teardown.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        // Runs every task on the paused main looper that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the manifest's launcher activity. */
    protected HomeActivity launch() throws Exception {
        // Closes earlier activities, so a relaunch within one test behaves like a fresh start with
        // one HomeActivity alive.
        closeAll();
        // The package manager returns the intent of the manifest's MAIN/LAUNCHER activity, and its
        // component names the class to build. The cast throws ClassCastException if that class is
        // not HomeActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (HomeActivity) start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate and resume and makes the window visible, so views
        // are measured and laid out.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // Drains work the activity posted while starting, such as the pager's page loads.
        idle();
        return controller.get();
    }

    protected static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected static void menu(Activity activity, int itemId) {
        // Calls the activity's options-item handling for that id, as a menu tap would.
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected static <T extends Fragment> T fragment(FragmentManager manager, String tag) {
        // Returns null when no fragment has the tag. A wrong type shows up as a ClassCastException
        // where the caller assigns it.
        @SuppressWarnings("unchecked") T fragment = (T) manager.findFragmentByTag(tag);
        return fragment;
    }

    /** Taps the row at that adapter position, scrolling it into view first. */
    protected static View row(RecyclerView recyclerView, int position) {
        // Scrolling and then idling lets the list lay out and bind a holder for the position. The
        // method returns that row's item view and leaves any click to the caller. A position with
        // no holder yet gives null here and a NullPointerException.
        recyclerView.scrollToPosition(position);
        idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void touch(View view, long time, int action, float x) {
        // One pointer at x and at the vertical middle of the view, with equal down and event times
        // and no meta state. The event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drag across the view, from x to x. */
    protected static void swipe(View view, float fromX, float toX) {
        // Sends a down at fromX, then ten moves 10 ms apart, each a further tenth of the way. For
        // 300 to 20 the moves fall at 272, 244, and so on down to 20, and the up comes at 110 ms.
        long time = SystemClock.uptimeMillis();
        touch(view, time, MotionEvent.ACTION_DOWN, fromX);
        for (int i = 1; i <= 10; i++) {
            touch(view, time + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10);
        }
        touch(view, time + 110, MotionEvent.ACTION_UP, toX);
        // the page settles over the next frames; each drawn frame calls computeScroll
        for (int frame = 0; frame < 40; frame++) {
            // Forty 16 ms steps move the clock 640 ms in all. The final idle() runs whatever the
            // settled page posted.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            view.computeScroll();
        }
        idle();
    }

    /** The verse list of the pager's current page (the one the pager tells is visible to the user). */
    protected static RecyclerView shownVerses(HomeActivity activity) {
        // Assumes the page's root view is its RecyclerView; any other root type throws
        // ClassCastException.
        return (RecyclerView) currentPage(activity).getView();
    }

    protected static VerseFragment currentPage(HomeActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Neighbouring pages kept alive by the pager are also VerseFragments. The user-visible
            // hint picks the page shown, and the first match wins.
            if (fragment instanceof VerseFragment && fragment.getUserVisibleHint()) {
                return (VerseFragment) fragment;
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** Long-presses the verse at that position and taps an action of the verse dialog. */
    protected static void verseAction(HomeActivity home, int position, int buttonId) {
        row(shownVerses(home), position).performLongClick();
        idle();
        // The verse dialog is a child of the page fragment rather than of the activity, so it is
        // looked up in the page's child fragment manager.
        DialogFragment itemDialog = fragment(currentPage(home).getChildFragmentManager(), "ItemDialog");
        itemDialog.getView().findViewById(buttonId).performClick();
        idle();
    }

    protected static AlertDialog latestAlert() {
        // Robolectric keeps the last dialog shown. The cast assumes it is an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static void tick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Clicks as a tap on that item would. The child index equals the adapter position only
        // while the list is unscrolled, and no idle follows, so posted work waits for the next
        // idle().
        list.performItemClick(list.getChildAt(position), position, position);
    }

    protected static void createTag(String name) {
        // The neutral button of the tag list opens a second alert for the new name, which then
        // becomes the latest dialog.
        click(latestAlert(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog create = latestAlert();
        findEditText(create).setText(name);
        click(create, DialogInterface.BUTTON_POSITIVE);
    }

    protected static EditText findEditText(AlertDialog dialog) {
        List<View> views = new ArrayList<>();
        // Walks the whole window tree and returns the first EditText in pre-order, or fails with
        // AssertionError when there is none.
        collect(dialog.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof EditText) {
                return (EditText) view;
            }
        }
        throw new AssertionError("no EditText");
    }

    protected static void collect(View view, List<View> views) {
        // Each parent is added before its children, depth first, so the list follows the view
        // hierarchy's order.
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    protected static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Looks only at the direct children of the group, meaning the rows currently laid out.
            // It keeps text only from views that exist and are VISIBLE, so hidden views and rows
            // off screen are left out.
            TextView textView = group.getChildAt(i).findViewById(id);
            if (textView != null && textView.getVisibility() == View.VISIBLE) {
                texts.add(textView.getText().toString());
            }
        }
        return texts;
    }
}
