/*
 * Looks up Android resources by string name instead of compiled id, returning either the id (an
 * int array for styleables) or the resolved color, drawable, string or text.
 */
package com.easy.downloader.ui.views;

import android.graphics.drawable.Drawable;

public interface ResourceFinder {

    int findColorIdByName(String name);

    int findViewIdByName(String name);

    int findDrawableIdByName(String name);

    int findStringIdByName(String name);
    
    int[] findStyleableIdByName(String name);

    int findLayoutIdByName(String name);
    
    int findStyleByName(String name);

    int getColor(String name);

    Drawable getDrawable(String name);

    String getString(String name);

    String getString(String name, Object... formatArgs);

    CharSequence getText(String name);

}
