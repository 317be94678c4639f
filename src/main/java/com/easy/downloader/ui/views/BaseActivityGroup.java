/*
 * Hosts tabs as child activities inside one ActivityGroup. Each tab is a tag plus intent; choosing
 * it starts that activity through the LocalActivityManager and puts the window's decor view into a
 * caller-supplied FrameLayout, hiding the previously shown view. An attached TabController drives
 * this by calling onSelectedTabIndexChanged, which routes to setCurrentTab, so setMainFrame,
 * addTab and setTabController must all run before the first selection. It also resolves resources
 * by name at runtime and keeps a static map shared by every instance, from which each stored value
 * can be read once.
 */
package com.easy.downloader.ui.views;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseActivityGroup extends ActivityGroup implements ResourceFinder, TabController.OnTabChangeListener, Serializable {
    private static final long serialVersionUID = 8036006876725561149L;
    private final String TAG = BaseActivityGroup.class.getSimpleName();
    /**
     * A tab's index is its position in this list, so the order of addTab calls fixes the indices
     * that setCurrentTab and the TabController use.
     */
    public final List<IntentContentStrategy> INTENT_CONTENT = new ArrayList<BaseActivityGroup.IntentContentStrategy>();
    private FrameLayout mMainFrame;
    private View mCurrentView;
    /**
     * Starts at 0 even before any tab has been shown, and is only updated after a valid switch.
     */
    private int mCurrentTabIndex;
    /**
     * Static, so values put by one instance can be taken by any other instance in the same
     * process.
     */
    private static HashMap<String, Object> mExtraCache = new HashMap<String, Object>();
    private TabController mTabController;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    public void addTab(String tag, Intent intent) {
        INTENT_CONTENT.add(new IntentContentStrategy(tag, intent));
    }
    
    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }
    
    public void clearIntent() {
        INTENT_CONTENT.clear();
    }
    
    public int findColorIdByName(String colorName) {
        // getIdentifier returns 0 for an unknown name, so -1 is returned only when the lookup
        // itself throws; the other find methods follow the same rule.
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(colorName, "color", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }
    
    public int findDrawableIdByName(String drawableName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }
    
    public int findLayoutIdByName(String layoutName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(layoutName, "layout", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }
    
    public int findPluralsId(String pluralsName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(pluralsName, "plurals", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }
    
    public int findStringIdByName(String stringName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(stringName, "string", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }
    
    public View findViewByName(String viewName) {
        int viewId = findViewIdByName(viewName);
        // An unknown name resolves to id 0, for which findViewById finds nothing.
        return findViewById(viewId);
    }
    
    public int findViewIdByName(String idName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(idName, "id", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }
    
    public int getColorIdOnLine(int lineNumber) {
        return (lineNumber & 0x1) == 1 ? 
                findDrawableIdByName("mobosquare_selector_bg_even_number")
                : findDrawableIdByName("mobosquare_selector_bg_odd_number");
    }
    
    public Drawable getDrawable(String drawableName) {
        // An unresolved name passes 0 or -1 here, and Resources.getDrawable throws
        // NotFoundException for it; getColor below behaves the same way.
        return getResources().getDrawable(findDrawableIdByName(drawableName));
    }
    
    public int getColor(String colorName) {
        return getResources().getColor(findColorIdByName(colorName));
    }
    
    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key) {
        // The value is removed as it is read, so a second call with the same key returns null; the
        // cast is unchecked, so a wrong T fails only where the caller uses the result.
        return (T) mExtraCache.remove(key);
    }
    public String getQuantityString(String key, int n, Object ... formatArgs) {
        return getResources().getQuantityString(findPluralsId(key), n, formatArgs);
    }
    
    public String getString(String stringName) {
        return getString(findStringIdByName(stringName));
    }
    
    public String getString(String stringName, Object ...args) {
        // Resolves the format string by name, then fills in args with String.format in the default
        // locale.
        return String.format(getString(findStringIdByName(stringName)), args);
    }
    
    public CharSequence getText(String stringName) {
        int stringId = findStringIdByName(stringName);
        return getText(stringId);
    }
    
    public int[] findStyleableIdByName(String styleableName) {
        int[] resourceIds = null;
        try {
            // Styleables are no runtime resources: the array is a field of R.styleable.
            resourceIds = (int[]) Class.forName(getPackageName() + ".R$styleable")
                    .getField(styleableName).get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null when the R$styleable class or the named field cannot be found.
        return resourceIds;
    }
    
    public int findStyleByName(String styleName) {
        int resourceId = -1;
        try {
            resourceId = getResources().getIdentifier(styleName, "style", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }

    @Override
    public void onSelectedTabIndexChanged(int newIndex, int preIndex) {
        // Called by the TabController after it has updated its own highlight, so the shown content
        // follows the selected tab.
        setCurrentTab(newIndex);
    }

    public <T> void putExtra(String key, T object) {
        mExtraCache.put(key, object);
    }
    
    public void setContentView(String layoutFile) {
        try {
            setContentView(findLayoutIdByName(layoutFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setCurrentTab(int index) {
        // An out-of-range index is ignored, leaving both the shown view and mCurrentTabIndex
        // unchanged.
        if (index < 0 || index >= INTENT_CONTENT.size()) {
            return;
        }
        IntentContentStrategy spec = INTENT_CONTENT.get(index);
        // The old view is only hidden, not removed, so it stays in the frame and can be shown
        // again; on the first switch there is nothing to hide.
        if (mCurrentView != null) {
            mCurrentView.setVisibility(View.GONE);
        }
        setCurrentView(spec);
        mCurrentTabIndex = index;
    }
    
    private void setCurrentView(IntentContentStrategy spec) {
        // Each switch calls getContentView, which asks the activity manager to start the tab's
        // activity again under its tag.
        mCurrentView = spec.getContentView();
        // A view that already has a parent was added on an earlier switch and is reused;
        // mMainFrame must have been set for the first add.
        if (mCurrentView.getParent() == null) {
            mMainFrame.addView(mCurrentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mCurrentView.requestFocus();
    }
    
    public void setMainFrame(FrameLayout mainFrame) {
        mMainFrame = mainFrame;
    }
    
    
    public void setTabController(TabController tabController) {
        // Registers this group before storing the controller, so any later selection on the
        // controller switches the content here.
        tabController.setOnTabChangeListener(this);
        mTabController = tabController;
    }
    
    public void setSelectedIndex(int index) {
        // Needs setTabController first; the controller then calls back into setCurrentTab.
        mTabController.setSelectedIndex(index);
    }
    
    public int getSelectedIndex() {
    	return mTabController.getSelectedIndex();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the activity of the shown tab, so it handles keys such as Back; the
        // group handles them only when no child activity is current.
        Activity currentActivity = getLocalActivityManager().getCurrentActivity();
        if (currentActivity != null) {
            return currentActivity.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Inner, non-static class: it reaches the group's LocalActivityManager and mMainFrame
     * directly.
     */
    private class IntentContentStrategy {
        private final Intent mIntent;
        private final String mTag;

        private IntentContentStrategy(String tag, Intent intent) {
            mTag = tag;
            mIntent = intent;
        }

        public View getContentView() {
            if (getLocalActivityManager() == null) {
                throw new IllegalStateException("Did you forget to call 'public void setup(LocalActivityManager activityGroup)'?");
            }
            final LocalActivityManager localActivityManager = getLocalActivityManager();
            // For a tag already in use the manager may reuse or recreate the activity depending on
            // the intent, so the returned decor view can differ from the previous one.
            Window w = localActivityManager.startActivity(mTag, mIntent);
            final View wd = w != null ? w.getDecorView() : null;
            // When a new decor view replaces the old one, the old one is taken out of the frame so
            // it does not stay there alongside the new one.
            if (mLaunchedView != null && mLaunchedView != wd && mMainFrame != null) {
                mMainFrame.removeView(mLaunchedView);
            }
            mLaunchedView = wd;
            cachedView = wd;
            // A reused view may have been hidden by setCurrentTab, so it is made visible again,
            // and focus goes to its descendants first.
            if(mLaunchedView != null) {
                mLaunchedView.setVisibility(View.VISIBLE);
                mLaunchedView.setFocusableInTouchMode(true);
                ((ViewGroup) mLaunchedView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
            return mLaunchedView;
        }
        
        public boolean isViewCached() {
            return cachedView != null;
        }
        
        /**
         * Finishes the activity registered under this tag; a later getContentView starts it again.
         */
        public void killActivity() {
            final LocalActivityManager localActivityManager = getLocalActivityManager();
            localActivityManager.destroyActivity(mTag, true);
        }
        
        public void setCachedView(View view) {
            cachedView = view;
        }
        
        private View mLaunchedView;
        private View cachedView;
    }
}
