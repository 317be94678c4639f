/*
 * Contract with a single no-argument refresh method that callers can invoke.
 */
package com.easy.downloader.ui.fragment;

public interface Refreshable {
   void refresh();
}
