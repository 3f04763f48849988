// Stand-in for the Chartbeat Android SDK's Tracker (not served by any registry): all static, with nothing sent anywhere. It
// keeps what the app tells it (account and domain, the view on screen, its authors and sections,
// typing and interaction counts, the last view the user left); the getters let a test read it.
package com.chartbeat.androidsdk;

import android.content.Context;

public final class Tracker {
    private static String accountId;
    private static String domain;
    private static String viewId;
    private static String viewTitle;
    private static String authors;
    private static String sections;
    private static String lastLeftViewId;
    private static int viewCount;
    private static int typedCount;
    private static int interactedCount;

    private Tracker() {
        throw new AssertionError("static only");
    }

    public static synchronized void setupTracker(String account, String siteDomain, Context context) {
        accountId = account;
        domain = siteDomain;
    }

    public static synchronized void trackView(Context context, String id, String title) {
        viewId = id;
        viewTitle = title;
        viewCount++;
    }

    /** The user left the view {@code id}; it stops being the current view if it was. */
    public static synchronized void userLeftView(String id) {
        lastLeftViewId = id;
        if (id != null && id.equals(viewId)) {
            viewId = null;
            viewTitle = null;
        }
    }

    public static synchronized void userTyped() {
        typedCount++;
    }

    public static synchronized void userInteracted() {
        interactedCount++;
    }

    public static synchronized void setAuthors(String value) {
        authors = value;
    }

    public static synchronized void setSections(String value) {
        sections = value;
    }

    public static synchronized String getAccountId() { return accountId; }
    public static synchronized String getDomain() { return domain; }
    public static synchronized String getViewId() { return viewId; }
    public static synchronized String getViewTitle() { return viewTitle; }
    public static synchronized String getAuthors() { return authors; }
    public static synchronized String getSections() { return sections; }
    public static synchronized String getLastLeftViewId() { return lastLeftViewId; }
    public static synchronized int getViewCount() { return viewCount; }
    public static synchronized int getTypedCount() { return typedCount; }
    public static synchronized int getInteractedCount() { return interactedCount; }
}
