package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: each gives its layout, its toolbar switch and its parent screens.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Up goes to the parent screen, reusing it when it is already on the back stack.
        if (item.getItemId() == android.R.id.home) {
            Class<?> parentClass = NavigationHelper.getParentClass(this);

            if (parentClass != null) {
                Intent parentIntent = new Intent(this, parentClass);
                parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(parentIntent);
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected( item );
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * Called when a delayed ad may be loaded; screens that show ads override it.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    public static class NavigationHelper
    {
        /**
         * True when the activity names a parent screen, other than itself, that the app holds.
         * The navigation style does not change that.
         */
        public boolean isParentReachable(AndromoActivity activity, String style) {
            return getParentClass(activity) != null;
        }

        static Class<?> getParentClass(AndromoActivity activity) {
            for (String className : activity.getParentClassNamesArray()) {
                if (!className.equals(activity.getClass().getName())) {
                    try {
                        return Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        // Not part of this app; try the next one.
                    }
                }
            }
            return null;
        }
    }
}
