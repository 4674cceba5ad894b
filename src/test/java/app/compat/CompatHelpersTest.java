/*
 * Checks under Robolectric that each compat helper gives back what the platform API itself gives.
 * It covers building insets and reading the trace flag, building text params and applying a line
 * height, reading a typed parcelable from a bundle, and reading a node's unique id and selectable
 * flag.
 */
package app.compat;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;
import androidx.activity.result.ActivityResult;
import app.text.TextCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class CompatHelpersTest {
    @Test
    public void helpersCallThePlatformOnSdk35() {
        Insets insets = TraceInsetsCompat.createInsets(1, 2, 3, 4);
        assertEquals(1, insets.left);
        assertEquals(2, insets.top);
        assertEquals(3, insets.right);
        assertEquals(4, insets.bottom);
        assertTrue(TraceInsetsCompat.isTracing()); // Robolectric's Trace starts enabled
        // Turning the shadow off must flip the helper's answer, so isTracing reads the current
        // Trace state each time it is called.
        ShadowTrace.setEnabled(false);
        assertFalse(TraceInsetsCompat.isTracing());

        TextPaint paint = new TextPaint();
        // The result is not checked; the call only has to complete on a fresh builder.
        TextCompat.buildParams(TextCompat.createParamsBuilder(paint));
        // assertSame checks identity, so the builder must keep the very paint it was given.
        assertSame(paint, TextCompat.createParamsBuilder(paint).build().getTextPaint());
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        TextCompat.applyLineHeight(view);
        // 10 is the line height the helper is expected to set on a default TextView.
        assertEquals(10, view.getLineHeight());

        Bundle bundle = new Bundle();
        bundle.putParcelable("result", new ActivityResult(Activity.RESULT_OK, new Intent("done")));
        bundle.putParcelable("intent", new Intent("other"));
        assertEquals(Activity.RESULT_OK, ((ActivityResult) CompatUtils.getParcelable(bundle, "result")).getResultCode());
        // The lookup is typed, so a parcelable of another class under the key yields null instead
        // of a failed cast.
        assertNull(CompatUtils.getParcelable(bundle, "intent"));

        AccessibilityNodeInfo info = new AccessibilityNodeInfo();
        // A fresh node reports false before any flag is set.
        assertFalse(CompatUtils.isTextSelectable(info));
        info.setUniqueId("node-7");
        info.setTextSelectable(true);
        assertEquals("node-7", CompatUtils.getUniqueId(info));
        assertTrue(CompatUtils.isTextSelectable(info));
    }
}
