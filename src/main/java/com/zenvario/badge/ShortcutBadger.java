/*
 * with wraps a Context. Each count call sends one BADGE_COUNT_UPDATE broadcast carrying the
 * number, this package's name and its launch activity's class name, and remove sends a count of 0.
 */
package com.zenvario.badge;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the number on the app's launcher icon through the launcher badge broadcast.
 */
public class ShortcutBadger {
    public static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
    public static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
    public static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

    private final Context context;

    private ShortcutBadger(Context context) {
        this.context = context;
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger(context);
    }

    public void count(int badgeCount) {
        // The launch intent names the activity the launcher starts; when the package has none it
        // is null and the class-name extra is sent as null.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(INTENT_EXTRA_BADGE_COUNT, badgeCount);
        intent.putExtra(INTENT_EXTRA_PACKAGENAME, context.getPackageName());
        intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, launchIntent == null ? null : launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public void remove() {
        count(0);
    }
}
