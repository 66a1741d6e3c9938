package com.ixlerel.dev17601.app165658;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of both screens: sets the content view through the {@link #setContentView()} hook, shows
 * the title in the toolbar (the AppCompat action bar), offers Up to the home screen listed in
 * {@link #getParentClassNamesArray()}, reports the toolbar colours once the screen is built and
 * asks for the delayed ad load after the screen is first resumed.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    /**
     * Delay of the second ad load, after the screen has settled.
     */
    private static final long AD_LOAD_DELAY_MILLIS = 1000L;

    private final Handler adHandler = new Handler();
    private boolean delayedAdLoadPosted;

    /**
     * Tells whether a screen can go Up to one of the app's home screens.
     */
    public static class ParentChecker {
        /**
         * True when the screen's parent list names a screen other than itself that the app
         * declares. The navigation style is the app's ("material" puts Up in the toolbar).
         */
        public boolean isReachable(AndromoActivity activity, String navigationStyle) {
            return getParentClass(activity) != null;
        }
    }

    static Class<?> getParentClass(AndromoActivity activity) {
        String[] classNames = activity.getParentClassNamesArray();
        if (classNames != null) {
            for (String className : classNames) {
                if (!className.equals(activity.getClass().getName())) {
                    try {
                        return Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        // not part of this app: try the next one
                    }
                }
            }
        }
        return null;
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
            } else {
                actionBar.hide();
            }
        }
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ScreenUtils.getThemeColor(this, R.attr.colorPrimaryDark));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        int titleTextColor = -1;
        int toolbarTheme = ScreenUtils.getThemeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            titleTextColor = ScreenUtils.getPrimaryTextColor(ScreenUtils.getThemedContext(this, toolbarTheme));
        }
        onToolbarSwatchReady(ScreenUtils.getThemeColor(this, R.attr.colorPrimary), titleTextColor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!delayedAdLoadPosted) {
            delayedAdLoadPosted = true;
            adHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onDelayedAdLoad();
                    }
                }
            }, AD_LOAD_DELAY_MILLIS);
        }
    }

    @Override
    protected void onDestroy() {
        adHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called once the toolbar colours are known; -1 stands for a colour the theme does not give.
     */
    protected void onToolbarSwatchReady(int toolbarBackground, int titleTextColor) {
    }

    /**
     * Called a moment after the screen is first shown, for ads that load late.
     */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(@StringRes int titleId) {
        setTitle(titleId);
    }

    /**
     * Finishes the options menu that a screen has inflated; the menu is shown unless it is empty.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean isDetail) {
        return super.onCreateOptionsMenu(menu) && menu.size() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = isDetailActivity() ? null : getParentClass(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
