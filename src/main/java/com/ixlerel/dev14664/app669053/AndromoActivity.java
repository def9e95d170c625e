/*
 * Base screen: onCreate has the subclass set its layout, then makes the layout's toolbar the
 * support action bar when isToolbarEnabled, and shows the Up arrow when isParentReachable.
 * onPostCreate reports the primary colour through onToolbarSwatchReady and queues onDelayedAdLoad
 * behind the first layout pass. Pressing Up asks ParentChecker.findParent for the first declared
 * parent activity, starts it with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. The other
 * abstract methods are hooks that each screen supplies.
 */
package com.ixlerel.dev14664.app669053;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: the screen sets its layout through {@link #setContentView()}, the
 * layout's toolbar becomes the action bar, and Up leads to the parent screen named by
 * {@link #getParentClassNamesArray()}.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Fully qualified class names, tried in order by ParentChecker.findParent; a null entry or the
     * screen's own name is skipped.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    /**
     * Sets the screen's layout, which holds a Toolbar with id toolbar when
     * {@link #isToolbarEnabled()}.
     */
    protected abstract void setContentView();

    /**
     * Called once the screen's views exist and the toolbar's colour is known. finalColor is the
     * colour picked for what is drawn on the toolbar; Color.WHITE means none was picked.
     */
    protected void onToolbarSwatchReady(int toolbarColor, int finalColor) {
    }

    /**
     * Called after the screen is first laid out, so a screen can load its ads late.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the toolbar lookup below, because findViewById only finds views once the
        // layout is set.
        setContentView();

        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            // A layout without a toolbar view leaves the window's own action bar, if any, in
            // place.
            if (toolbar != null)
                setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        // isParentReachable only decides whether the arrow is shown; Up still leads somewhere only
        // if findParent resolves a parent in onOptionsItemSelected.
        if (actionBar != null && isParentReachable())
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Only screens with an action bar get the callback, and Color.WHITE is passed as the
        // no-colour-picked marker.
        if (getSupportActionBar() != null)
            onToolbarSwatchReady(DisplayUtils.getPrimaryColor(this), Color.WHITE);

        // Posting to the decor view runs onDelayedAdLoad after the hierarchy's pending layout
        // rather than during creation.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * The options menu of a screen; addSharedItems would add items that every screen shows, of
     * which this app has none.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addSharedItems) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With no resolvable parent, the Up press falls through to the superclass.
            String parent = ParentChecker.findParent(this);
            if (parent != null) {
                Intent intent = new Intent();
                intent.setClassName(this, parent);
                // CLEAR_TOP reuses a parent already in the task and removes the screens above it,
                // so going Up does not stack a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen has a parent to go Up to: the first class of its parent list that is
     * an activity of this app other than the screen itself.
     */
    public static class ParentChecker {

        /**
         * style names the look the screens share; this app has only the one, "material".
         */
        public boolean isReachable(Activity activity, String style) {
            return findParent(activity) != null;
        }

        static String findParent(Activity activity) {
            // Screens not built on this base have no parent list, so they have no parent.
            if (!(activity instanceof AndromoActivity))
                return null;
            String[] names = ((AndromoActivity) activity).getParentClassNamesArray();
            if (names == null)
                return null;
            for (String name : names) {
                // Skipping the screen's own class keeps Up from reopening the same screen.
                if (name == null || name.equals(activity.getClass().getName()))
                    continue;
                try {
                    // getActivityInfo throws NameNotFoundException for a class that is not a
                    // declared activity of this package, and the loop then moves on to the next
                    // name.
                    activity.getPackageManager().getActivityInfo(new ComponentName(activity, name), 0);
                    return name;
                } catch (PackageManager.NameNotFoundException e) {
                    // not a screen of this app
                }
            }
            return null;
        }
    }
}
