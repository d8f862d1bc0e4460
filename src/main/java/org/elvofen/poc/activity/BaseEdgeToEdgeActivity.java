package org.elvofen.poc.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Base activity class that provides edge-to-edge display functionality
 * for all activities in the app. This manages the display of content
 * behind system bars (status bar and navigation bar) for a true edge-to-edge experience.
 */
public abstract class BaseEdgeToEdgeActivity extends AppCompatActivity {

    private static final String TAG = "BaseEdgeToEdgeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs straight after super.onCreate so the window flags are in place before any subclass
        // calls setContentView.
        enableEdgeToEdge();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The content view exists only after the super call, so the insets listener is attached
        // here, in each overload.
        setupWindowInsets();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupWindowInsets();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupWindowInsets();
    }

    /**
     * Enables edge-to-edge display for the activity.
     * This makes the app content draw behind the system bars.
     */
    protected void enableEdgeToEdge() {
        // Any failure is logged and the window keeps its default fitting behaviour rather than
        // crashing the activity.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // API level 30+ (Android 11+)
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                
                // Configure system bar behavior using the new WindowInsetsController API
                WindowInsetsControllerCompat windowInsetsController =
                        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                
                // Only the appearance calls are skipped when no controller is returned; decor
                // fitting is already turned off.
                if (windowInsetsController != null) {
                    // Set status bar appearance based on activity settings
                    windowInsetsController.setAppearanceLightStatusBars(isLightStatusBar());
                    // Set navigation bar appearance
                    windowInsetsController.setAppearanceLightNavigationBars(isLightNavigationBar());
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API level 23+ (Android 6.0+)
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                
                // Together these flags lay content out behind both the status bar and the
                // navigation bar while keeping inset values stable as bars show or hide.
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                if (isLightStatusBar()) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                
                // Additional flags for navigation bar (API 26+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isLightNavigationBar()) {
                    // The light navigation bar flag exists only from API 26, hence the extra
                    // version check.
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                
                getWindow().getDecorView().setSystemUiVisibility(flags);
                // The colour getters are consulted only in the API 21 to 29 branches, not in the
                // API 30+ branch.
                getWindow().setStatusBarColor(getStatusBarColor());
                getWindow().setNavigationBarColor(getNavigationBarColor());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // API level 21+ (Android 5.0+)
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                // API 21 and 22 have no light-bar flags, so only the colours apply here.
                getWindow().setStatusBarColor(getStatusBarColor());
                getWindow().setNavigationBarColor(getNavigationBarColor());
            }
            // For API levels below 21, edge-to-edge is not supported
        } catch (Exception e) {
            // Fallback: If edge-to-edge fails, at least don't crash the app
            Log.e(TAG, "Error enabling edge-to-edge", e);
        }
    }

    /**
     * Sets up window insets handling to properly manage content padding
     * to avoid overlap with system bars.
     */
    protected void setupWindowInsets() {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            // This replaces any listener already on the content view. Because the default handler
            // returns insets untouched, nothing is padded unless a subclass overrides
            // handleWindowInsets.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                return handleWindowInsets(v, insets);
            });
        }
    }

    /**
     * Handles window insets. Override this method to customize
     * how insets are applied to your views.
     *
     * @param rootView The root view
     * @param insets The window insets
     * @return The insets (possibly consumed/modified)
     */
    protected WindowInsetsCompat handleWindowInsets(View rootView, WindowInsetsCompat insets) {
        // Default implementation: just return insets unchanged
        // Override this method in subclasses to customize inset handling
        return insets;
    }

    /**
     * Returns whether the status bar should use the light appearance (dark icons, for light backgrounds).
     * Override this method to customize status bar appearance.
     *
     * @return true for dark status bar icons, false for light icons
     */
    protected boolean isLightStatusBar() {
        // The default is light icons on the status bar and dark icons on the navigation bar.
        return false;
    }

    /**
     * Returns whether the navigation bar should use the light appearance (dark icons, for light backgrounds).
     * Override this method to customize navigation bar appearance.
     *
     * @return true for dark navigation bar icons, false for light icons
     */
    protected boolean isLightNavigationBar() {
        return true;
    }

    /**
     * Returns the status bar color. Override this method to customize status bar appearance.
     * Note: This is only used on Android API 21-29. On API 30+, status bar color is controlled by the system.
     *
     * @return Color for the status bar (on older APIs)
     */
    protected int getStatusBarColor() {
        return android.graphics.Color.TRANSPARENT; // Transparent for modern edge-to-edge
    }

    /**
     * Returns the navigation bar color. Override this method to customize navigation bar appearance.
     * Note: This is only used on Android API 21-29. On API 30+, navigation bar color is controlled by the system.
     *
     * @return Color for the navigation bar (on older APIs)
     */
    protected int getNavigationBarColor() {
        return android.graphics.Color.TRANSPARENT; // Transparent for modern edge-to-edge
    }

    /**
     * Helper method to check if edge-to-edge should be enabled based on the device's API level.
     *
     * @return true if edge-to-edge should be enabled
     */
    protected boolean shouldEnableEdgeToEdge() {
        // Only enable edge-to-edge on devices that support it properly
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; // API 21+
    }

    /**
     * Gets the current system bar insets. This can be useful for manually
     * adjusting view padding when needed.
     *
     * @return Insets object containing system bar dimensions, or null if not available
     */
    protected Insets getCurrentSystemBarsInsets() {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView);
            if (insets != null) {
                return insets.getInsets(WindowInsetsCompat.Type.systemBars());
            }
        }
        // Returns null when the content view is missing or not yet attached, since root insets
        // exist only after attachment.
        return null;
    }
}
