/*
 * One handler class serves several method channels and picks its behaviour from the mode given at
 * construction. Mode 0 reads device identifiers with timeouts and mode 1 reads stored values. Mode
 * 2 picks a single avatar image and mode 3 picks several report images. Mode 4 controls speech
 * audio playback, and any other mode toggles hidden system bars. In every mode an unknown method
 * name gets notImplemented. The picker modes park the result callback on the activity before
 * launching the system picker, and the playback mode drives the activity's single MediaPlayer,
 * whose listeners report state through the activity.
 */
package app.ads;

import bridge.MethodCall;
import handlers.MethodCallHandler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.yd.st.jiakao.MainActivity;

import results.ResultCallback;

public final class MethodCallDispatcher implements MethodCallHandler {
    public final MainActivity activity;
    /**
     * Chooses which group of methods this instance answers; see the switch in onMethodCall.
     */
    public final int mode;

    public MethodCallDispatcher(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, ResultCallback result) {
        // The answer for hasSeenGuide when the stored splash value is missing or is not a true
        // flag.
        boolean guideSeen = false;
        switch (mode) {
            case 0 -> {
                String method = call.method;
                if (Intrinsics.areEqual(method, "readProfile")) {
                    // readProfile waits up to 3000 ms and readOaid up to 8000 ms. The callback
                    // object receives result and answers it, so the result is not answered
                    // directly here.
                    activity.fetchWithTimeout(3000L, new OaidCallback2(result, 0, activity));
                } else if (Intrinsics.areEqual(method, "readOaid")) {
                    activity.fetchWithTimeout(8000L, new OaidForwarder(0, result));
                } else {
                    result.notImplemented();
                }
            }
            case 1 -> {
                String method = call.method;
                if (Intrinsics.areEqual(method, "readToken")) {
                    // Passes the stored token value on as-is.
                    result.success(activity.readStorageValue("token"));
                } else if (Intrinsics.areEqual(method, "hasSeenGuide")) {
                    String splashValue = activity.readStorageValue("splash");
                    if (splashValue != null) {
                        // The stored flag may be wrapped in quotes, up to two layers deep.
                        String flag = StringsKt.trim(splashValue).toString();
                        // The length check of at least 2 keeps a lone quote character from being
                        // cut into an invalid substring. For example, a value wrapped in two
                        // layers of quotes around 1 loses one layer per pass and ends as 1; a
                        // third layer would remain.
                        for (int pass = 0; pass < 2; pass++) {
                            if (flag.length() >= 2 && flag.charAt(0) == '\"' && flag.charAt(StringsKt.getLastIndex(flag)) == '\"') {
                                flag = StringsKt.trim(flag.substring(1, flag.length() - 1)).toString();
                            }
                        }
                        // Only "1" or "true" in any letter case count as seen, so "yes" or "0"
                        // give false.
                        if (Intrinsics.areEqual(flag, "1") || flag.equalsIgnoreCase("true")) {
                            guideSeen = true;
                        }
                    }
                    result.success(guideSeen);
                } else {
                    result.notImplemented();
                }
            }
            case 2 -> {
                if (!Intrinsics.areEqual(call.method, "pickAvatar")) {
                    result.notImplemented();
                } else if (activity.avatarCallback != null) {
                    result.error("avatar_picker_busy", "\u56fe\u7247\u9009\u62e9\u5668\u6b63\u5728\u4f7f\u7528\u4e2d", null);
                } else {
                    // The callback is set before launching, so a call arriving meanwhile sees the
                    // busy state. Request code 4201 identifies this picker.
                    activity.avatarCallback = result;
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    try {
                        activity.startActivityForResult(intent, 4201);
                    } catch (Exception e) {
                        // Clearing the callback lets a later call try again after a launch
                        // failure. The error carries the exception message, or a fixed fallback
                        // text when the message is null.
                        activity.avatarCallback = null;
                        String message = e.getMessage();
                        result.error("avatar_picker_unavailable", message != null ? message : "\u65e0\u6cd5\u6253\u5f00\u7cfb\u7edf\u76f8\u518c", null);
                    }
                }
            }
            case 3 -> {
                if (!Intrinsics.areEqual(call.method, "pickImages")) {
                    result.notImplemented();
                } else if (activity.reportImageCallback != null) {
                    result.error("report_image_picker_busy", "\u56fe\u7247\u9009\u62e9\u5668\u6b63\u5728\u4f7f\u7528\u4e2d", null);
                } else {
                    Integer limitArg = call.argument("limit");
                    // A missing limit means 9, and the value is clamped to 1..9, so 0 becomes 1
                    // and 20 becomes 9.
                    int requested = limitArg != null ? limitArg : 9;
                    int limit = requested < 1 ? 1 : requested > 9 ? 9 : requested;
                    activity.maxSelectionCount = limit;
                    activity.reportImageCallback = result;
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Grants read access to the returned URIs.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("image/*");
                    // Multiple selection is offered only when the limit is above 1.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, activity.maxSelectionCount > 1);
                    try {
                        // Request code 4202 tells this request apart from the avatar picker's
                        // 4201.
                        activity.startActivityForResult(intent, 4202);
                    } catch (Exception e) {
                        activity.reportImageCallback = null;
                        String message = e.getMessage();
                        result.error("report_image_picker_unavailable", message != null ? message : "\u65e0\u6cd5\u6253\u5f00\u7cfb\u7edf\u76f8\u518c", null);
                    }
                }
            }
            case 4 -> {
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "play": {
                            String url = call.argument("url");
                            if (url == null) {
                                url = "";
                            }
                            // Only http and https URLs are accepted, so an empty or missing url
                            // fails with invalid_audio_url.
                            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                                result.error("invalid_audio_url", "\u8bed\u97f3\u5730\u5740\u65e0\u6548", null);
                                return;
                            }
                            // Any earlier player is released first so that only one is active. The
                            // listeners compare the player against activity.mediaPlayer and ignore
                            // events from replaced players.
                            activity.releaseMediaPlayer();
                            MediaPlayer player = new MediaPlayer();
                            activity.mediaPlayer = player;
                            AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_MEDIA).build();
                            player.setAudioAttributes(attributes);
                            player.setOnPreparedListener(new PlaybackPreparedListener(activity));
                            player.setOnCompletionListener(new PlaybackCompletionListener(activity));
                            player.setOnErrorListener(new PlaybackErrorListener(activity));
                            try {
                                player.setDataSource(url);
                                player.prepareAsync();
                                // Success here means preparation has started, not that playback
                                // has begun. Later states arrive through the listeners.
                                result.success(null);
                            } catch (Exception e) {
                                // The new player is released again if setting the source or
                                // starting preparation throws.
                                activity.releaseMediaPlayer();
                                String message = e.getMessage();
                                result.error("audio_prepare_failed", message == null ? "\u8bed\u97f3\u52a0\u8f7d\u5931\u8d25" : message, null);
                            }
                            return;
                        }
                        case "stop": {
                            activity.releaseMediaPlayer();
                            // stop reports the stopped state with empty detail, while release
                            // drops the player without reporting anything.
                            activity.sendPlaybackState("stopped", "");
                            result.success(null);
                            return;
                        }
                        case "release": {
                            activity.releaseMediaPlayer();
                            result.success(null);
                            return;
                        }
                    }
                }
                // A null method name, or any name other than play, stop and release, ends here.
                result.notImplemented();
            }
            default -> {
                if (!Intrinsics.areEqual(call.method, "setSystemBarsHidden")) {
                    result.notImplemented();
                } else {
                    // Anything other than Boolean true, including a missing argument, turns
                    // immersive mode off.
                    activity.immersiveEnabled = Intrinsics.areEqual(call.argument("hidden"), Boolean.TRUE);
                    activity.updateSystemBars();
                    result.success(null);
                }
            }
        }
    }
}
