/*
 * Static text-layout helpers that create a PrecomputedText.Params builder from a paint, build it,
 * and set a TextView's line height.
 */
package app.text;

import android.text.PrecomputedText;
import android.text.TextPaint;
import android.widget.TextView;

public abstract class TextCompat {
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }

    public static void applyLineHeight(TextView textView) {
        // The line height is fixed at 10 pixels whatever the text size.
        textView.setLineHeight(10);
    }
}
