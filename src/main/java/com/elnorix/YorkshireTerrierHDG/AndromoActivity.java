/*
 * Base of the app's screens. onCreate lets the subclass set its layout. When isToolbarEnabled is
 * true, it then installs the layout's toolbar and shows Up if isParentReachable. It also posts
 * onDelayedAdLoad to run on the main thread two seconds later, and onDestroy cancels that post. Up
 * returns to the first class in getParentClassNamesArray that loads, found by ParentChecker. The
 * protected hooks default to off: no toolbar, no parent, no custom window colour. The analytics
 * values come from the title and the class's simple name.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of the app's screens: sets the content view, the toolbar with its title and Up, and
 * gives the screen a second ad load once it has settled.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Two seconds pass between onCreate and the single onDelayedAdLoad call.
     */
    private static final long AD_LOAD_DELAY_MILLIS = 2000;

    /**
     * Bound to the main looper, so onDelayedAdLoad runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        // Must come before the toolbar lookup, because findViewById finds the toolbar only once
        // the layout is set. A screen that enables the toolbar therefore needs a view with id
        // toolbar in its layout.
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }

        // Posted once per onCreate, so a recreated screen posts again.
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MILLIS);
    }

    @Override
    public void onDestroy() {

        // Drops the pending post so onDelayedAdLoad never runs on a destroyed screen.
        handler.removeCallbacks(delayedAdLoad);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up returns to the parent screen, brought back to the top of the task.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent intent = new Intent(this, new ParentChecker().findParent(this));
            // If an instance of the parent is already in the task, it comes back to the top and
            // the screens above it are finished, instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Ends this screen even when no parent instance was in the task to clear it.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** Sets the screen's layout; called from onCreate. */
    protected abstract void setContentView();

    protected String getActivityTitleForAnalytics() {

        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {

        return getClass().getSimpleName();
    }

    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    /** Class names of the screens that Up may return to, first choice first. */
    public String[] getParentClassNamesArray() {

        // An empty array makes findParent return null, so Up has nowhere to go.
        return new String[0];
    }

    protected boolean isDetailActivity() {

        return false;
    }

    protected boolean isParentReachable() {

        return false;
    }

    protected boolean isToolbarEnabled() {

        return false;
    }

    /** Called once, a while after onCreate, to load the screen's ads again. */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleResId) {

        setTitle(titleResId);
    }

    /** Tells whether a screen named by getParentClassNamesArray() is part of this app. */
    public static class ParentChecker {

        /** The first parent screen of the activity that this app holds, or null. */
        Class<?> findParent(AndromoActivity activity) {

            for (String className : activity.getParentClassNamesArray()) {
                try {
                    // The first name that loads wins, so the array's order is the order of
                    // preference.
                    return Class.forName(className);
                } catch (ClassNotFoundException e) {
                    // not in this app: try the next one
                }
            }
            // Null when the array is empty or none of its names load.
            return null;
        }

        /** Whether Up has a screen to return to. Every style of this app shows Up in its toolbar. */
        public boolean isReachable(AndromoActivity activity, String style) {

            return findParent(activity) != null;
        }
    }
}
