/*
 * Static wrappers around three platform calls: an accessibility node's unique id, its
 * text-selectable state, and a typed Bundle lookup that reads the key as an ActivityResult.
 */
package app.compat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.activity.result.ActivityResult;

public abstract class CompatUtils {
    public static String getUniqueId(AccessibilityNodeInfo info) {
        return info.getUniqueId();
    }

    public static boolean isTextSelectable(AccessibilityNodeInfo info) {
        return info.isTextSelectable();
    }

    public static Object getParcelable(Bundle bundle, String key) {
        return bundle.getParcelable(key, ActivityResult.class);
    }
}
