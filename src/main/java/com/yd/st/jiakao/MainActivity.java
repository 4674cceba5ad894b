/*
 * Hosts the app's Flutter screen on Android and connects its native features to Dart through named
 * channels. configureChannels builds handler objects for crash reports, Pangle ads, WeChat login
 * and WeChat pay, and registers six MethodCallDispatcher channels. onDestroy detaches or releases
 * them. Image picks come back through onActivityResult, which answers a pending ResultCallback
 * with the paths of copies in the cache directory. The class keeps public state that objects given
 * this activity can reach: the media player, the immersive flag, the selection limit and the
 * cached OAID. It also has helpers that fetch the OAID within a time limit and read values from a
 * legacy SQLite storage file.
 */
package com.yd.st.jiakao;

import embedding.BaseActivity;

import oaid.OaidService;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.ads.CallbackWrapper;
import app.ads.ChannelHandler;
import app.ads.ChannelMessenger;
import app.ads.CrashReportChannel;
import app.ads.MethodCallDispatcher;
import app.ads.OaidCallback;
import app.ads.OaidProvider;
import app.ads.PangleAdManager;
import app.ads.WeChatAuth;
import app.ads.WechatPayHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import messaging.PluginChannel;

import results.ResultCallback;

import tasks.WXEntryResultTask;

public final class MainActivity extends BaseActivity {
    /**
     * Pending reply for the avatar pick (request 4201). onActivityResult clears it before
     * answering, so each request is answered at most once.
     */
    public ResultCallback avatarCallback;
    /**
     * Pending reply for the report-image pick (request 4202), cleared the same way. A result that
     * arrives while this is null is dropped.
     */
    public ResultCallback reportImageCallback;
    public PluginChannel playbackChannel;
    public PluginChannel systemBarsChannel;
    public MediaPlayer mediaPlayer;
    public WechatPayHandler wechatPayHandler;
    public WeChatAuth weChatAuth;
    public PangleAdManager pangleAdManager;
    public CrashReportChannel crashReportChannel;
    /**
     * When true, updateSystemBars hides the status and navigation bars, and onWindowFocusChanged
     * hides them again when focus returns.
     */
    public boolean immersiveEnabled;
    /**
     * Upper bound on the report images returned per pick. A value of 0 gives an empty list, and a
     * negative value throws when a result arrives.
     */
    public int maxSelectionCount = 9;
    /**
     * Empty until an OAID is known. It is volatile, so fetchWithTimeout's read sees a value
     * written on another thread.
     */
    public volatile String cachedOaid = "";

    /**
     * The Flutter activity hands over the engine's messenger when it is created, and each feature
     * gets its channel here. Method channels of MethodCallDispatcher, by mode.
     */
    public static final String[] DISPATCHER_CHANNELS = {"device_info", "legacy_storage", "avatar_picker", "report_images", "voice_playback", "system_bars"};

    @Override
    public final void configureChannels(ChannelMessenger messenger) {
        // The base class configures first. Each feature object is then built on the same
        // messenger, and its channel gets a ChannelHandler tagged with a distinct mode number from
        // 0 to 3 along with that object.
        super.configureChannels(messenger);
        CrashReportChannel crashReportChannel = new CrashReportChannel(this, messenger);
        crashReportChannel.channel.setHandler(new ChannelHandler(0, crashReportChannel));
        this.crashReportChannel = crashReportChannel;
        PangleAdManager pangleAdManager = new PangleAdManager(this, messenger, new OaidProvider(this));
        pangleAdManager.methodChannel.setHandler(new ChannelHandler(1, pangleAdManager));
        this.pangleAdManager = pangleAdManager;
        WeChatAuth weChatAuth = new WeChatAuth(this, messenger);
        weChatAuth.channel.setHandler(new ChannelHandler(2, weChatAuth));
        this.weChatAuth = weChatAuth;
        WechatPayHandler wechatPayHandler = new WechatPayHandler(this, messenger);
        wechatPayHandler.channel.setHandler(new ChannelHandler(3, wechatPayHandler));
        this.wechatPayHandler = wechatPayHandler;
        // The mode is the array index, so reordering DISPATCHER_CHANNELS changes which mode each
        // channel name gets. voice_playback is index 4 and system_bars is index 5, which the
        // branch below relies on.
        for (int mode = 0; mode < DISPATCHER_CHANNELS.length; mode++) {
            // The full name is the package prefix plus the entry, e.g.
            // com.yd.st.jiakao/device_info for mode 0.
            PluginChannel channel = new PluginChannel(messenger, "com.yd.st.jiakao/" + DISPATCHER_CHANNELS[mode]);
            channel.setHandler(new MethodCallDispatcher(this, mode));
            // The playback channel also carries playbackState to Flutter; both are detached in
            // onDestroy.
            if (mode == 4) {
                this.playbackChannel = channel;
            } else if (mode == 5) {
                this.systemBarsChannel = channel;
            }
        }
    }

    /**
     * The controller acts on the current window's decor view. Hidden bars can be swiped in briefly
     * and then hide again, while turning immersive off just shows both bar types.
     */
    public final void updateSystemBars() {
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        if (immersiveEnabled) {
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            return;
        }
        controller.show(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only immersive mode is re-applied when focus returns; the shown state is left as it is.
        if (hasFocus && immersiveEnabled) {
            updateSystemBars();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4201 is the avatar pick, handled after this block, and 4202 is the report-image pick.
        // Any other code is ignored apart from the base-class call.
        if (requestCode != 4201) {
            if (requestCode != 4202) {
                return;
            }
            ResultCallback callback = this.reportImageCallback;
            if (callback == null) {
                return;
            }
            this.reportImageCallback = null;
            // The list starts empty, so a cancelled pick, a limit of 0 or no URIs all answer with
            // an empty list rather than null.
            List selectedUris = CollectionsKt.emptyList();
            if (resultCode != RESULT_OK) {
                callback.success(selectedUris);
                return;
            }
            // Multi-select results arrive in ClipData and a single pick in getData. Both are
            // gathered, ClipData first.
            List uriList = new ArrayList();
            if (data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    int index = 0;
                    int end = clipData.getItemCount();
                    while (index < end) {
                        Uri itemUri = clipData.getItemAt(index).getUri();
                        uriList.add(itemUri);
                        index++;
                    }
                }
            }
            if (data != null) {
                Uri dataUri = data.getData();
                if (dataUri != null) {
                    uriList.add(dataUri);
                }
            }
            // Duplicates are dropped by URI string, keeping first-seen order. For example, one
            // image reported in both ClipData and getData is kept once.
            List uniqueUris = new ArrayList();
            HashSet set = new HashSet();
            for (Object obj : uriList) {
                Uri uri = (Uri) obj;
                if (set.add(uri.toString())) {
                    uniqueUris.add(obj);
                }
            }
            // Keep at most maxSelectionCount of the picked images.
            int count = this.maxSelectionCount;
            if (count < 0) {
                throw new IllegalArgumentException("Requested element count " + count + " is less than zero.");
            }
            // With a limit of 9 and 12 unique picks, the first 9 are kept in order. With 3 picks,
            // all 3 are copied to a new list. A limit of 1 with two or more picks keeps only the
            // first.
            if (count != 0) {
                if (count >= uniqueUris.size()) {
                    selectedUris = CollectionsKt.toList(uniqueUris);
                } else if (count != 1) {
                    List taken = new ArrayList(count);
                    int added = 0;
                    for (Object item : uniqueUris) {
                        taken.add(item);
                        if (++added == count) {
                            break;
                        }
                    }
                    int takenSize = taken.size();
                    if (takenSize != 0) {
                        if (takenSize != 1) {
                            selectedUris = taken;
                        } else {
                            selectedUris = CollectionsKt.listOf(taken.get(0));
                        }
                    }
                } else {
                    // This branch is reached only when the limit is 1 and there are at least two
                    // picks, since a shorter list already took the branch above.
                    if (uniqueUris.isEmpty()) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    selectedUris = CollectionsKt.listOf(uniqueUris.get(0));
                }
            }
            // Copies made so far are tracked, so a failure midway deletes them and the caller gets
            // an error instead of a partial list.
            List<File> reportFiles = new ArrayList<>();
            try {
                List list = new ArrayList(selectedUris.size());
                int position = 0;
                for (Object item : selectedUris) {
                    int index = position;
                    position++;
                    // position counts up from 0, so index is negative only after int overflow.
                    if (index < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    Uri uri = (Uri) item;
                    // Each index goes into the file name, which keeps names distinct among copies
                    // made in the same millisecond.
                    File file = copyImageToCache(uri, index);
                    reportFiles.add(file);
                    list.add(file.getAbsolutePath());
                }
                callback.success(list);
            } catch (Exception ex) {
                for (File reportFile : reportFiles) {
                    reportFile.delete();
                }
                // The exception message is passed on when present, otherwise a fixed fallback
                // text, under the error code report_image_read_failed.
                String message = ex.getMessage();
                if (message == null) {
                    message = "无法读取所选图片";
                }
                callback.error("report_image_read_failed", message, null);
            }
            return;
        }
        ResultCallback callback2 = this.avatarCallback;
        if (callback2 == null) {
            return;
        }
        this.avatarCallback = null;
        // Only getData is read for the avatar, so a single image is expected. A cancelled pick and
        // a missing URI both answer success with null.
        Uri selectedUri = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK) {
            callback2.success(null);
            return;
        }
        if (selectedUri == null) {
            callback2.success(null);
            return;
        }
        try {
            // The copy gets a timestamped name in the app cache directory. The picked stream is
            // copied byte for byte with an 8192-byte buffer, not re-encoded.
            File avatarFile = new File(getCacheDir(), "profile_avatar_" + System.currentTimeMillis() + ".jpg");
            InputStream inputStream = getContentResolver().openInputStream(selectedUri);
            try {
                if (inputStream == null) {
                    throw new IllegalArgumentException("无法读取所选图片");
                }
                FileOutputStream output = new FileOutputStream(avatarFile);
                try {
                    ByteStreamsKt.copyTo(inputStream, output, 8192);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(output, th);
                    throw th;
                }
                output.close();
            } catch (Throwable th) {
                CloseableKt.closeFinally(inputStream, th);
                throw th;
            }
            inputStream.close();
            callback2.success(avatarFile.getAbsolutePath());
        } catch (Exception ex2) {
            String message2 = ex2.getMessage();
            if (message2 == null) {
                message2 = "无法读取所选图片";
            }
            callback2.error("avatar_read_failed", message2, null);
        }
    }

    @Override
    public final void onDestroy() {
        // Each feature is detached or released and its field cleared before the base class is
        // destroyed, so later callbacks see null and return early.
        CrashReportChannel crashReportChannel = this.crashReportChannel;
        if (crashReportChannel != null) {
            crashReportChannel.channel.setHandler(null);
        }
        this.crashReportChannel = null;
        PangleAdManager pangleAdManager = this.pangleAdManager;
        if (pangleAdManager != null) {
            pangleAdManager.destroy();
        }
        this.pangleAdManager = null;
        WeChatAuth weChatAuth = this.weChatAuth;
        if (weChatAuth != null) {
            weChatAuth.cancel();
        }
        this.weChatAuth = null;
        WechatPayHandler wechatPayHandler = this.wechatPayHandler;
        if (wechatPayHandler != null) {
            wechatPayHandler.release();
        }
        this.wechatPayHandler = null;
        // The player is released before the playback channel is detached.
        releaseMediaPlayer();
        PluginChannel pluginChannel = this.playbackChannel;
        if (pluginChannel != null) {
            pluginChannel.setHandler(null);
        }
        this.playbackChannel = null;
        PluginChannel pluginChannel2 = this.systemBarsChannel;
        if (pluginChannel2 != null) {
            pluginChannel2.setHandler(null);
        }
        this.systemBarsChannel = null;
        super.onDestroy();
    }

    /**
     * Clearing the field first makes a second call return at once and leaves no reference to a
     * released player.
     */
    public final void releaseMediaPlayer() {
        MediaPlayer player = this.mediaPlayer;
        if (player == null) {
            return;
        }
        this.mediaPlayer = null;
        try {
            // Listeners are removed before stop so the player raises no further events into this
            // activity. An exception from stop is swallowed so that release in finally still runs.
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.stop();
        } catch (Exception e) {
            // Ignored: the player is released regardless.
        } finally {
            player.release();
        }
    }

    public final void sendPlaybackState(String state, String message) {
        // Does nothing before configureChannels has run or after onDestroy, when the channel field
        // is null.
        PluginChannel channel = this.playbackChannel;
        if (channel == null) {
            return;
        }
        // Sends a map with the keys state and message, and asks for no reply.
        channel.invokeMethod("playbackState", MapsKt.mapOf(new Pair("state", state), new Pair("message", message)), null);
    }

    /**
     * Delivers the OAID to method, either at once from cachedOaid or after a lookup bounded by
     * timeout milliseconds.
     */
    public final void fetchWithTimeout(long timeout, Function1 method) {
        String immediate = this.cachedOaid;
        // A non-empty cache skips the lookup and posts the answer to the UI thread.
        if (immediate.length() > 0) {
            runOnUiThread(new WXEntryResultTask(method, 5, immediate));
            return;
        }
        // The completed flag, the main-thread handler and the holder for the timeout task are all
        // shared with OaidCallback, which serves both the lookup result and the timeout path.
        AtomicBoolean completed = new AtomicBoolean(false);
        Handler handler = new Handler(Looper.getMainLooper());
        Ref.ObjectRef eventRunnable = new Ref.ObjectRef();
        OaidCallback oaidCallback = new OaidCallback(this, completed, handler, eventRunnable, method);
        // The timeout task is scheduled before the lookup starts.
        WXEntryResultTask wXEntryResultTask = new WXEntryResultTask(oaidCallback, 6, this);
        // The holder is filled after the callback is built, so the callback reaches the same task
        // instance that is posted below.
        eventRunnable.element = wXEntryResultTask;
        handler.postDelayed(wXEntryResultTask, timeout);
        try {
            // If registration throws, the callback is invoked at once with an empty string.
            OaidService.register(getApplicationContext(), new CallbackWrapper(0, oaidCallback));
        } catch (Exception e) {
            oaidCallback.invoke("");
        }
    }

    /**
     * Produces a JPEG copy in the cache, named by time and index and downscaled so neither side
     * exceeds 2048 pixels. The URI is opened up to three times because each decode consumes its
     * stream.
     */
    public final File copyImageToCache(Uri uri, int index) throws IOException {
        File destination = new File(getCacheDir(), "question_report_" + System.currentTimeMillis() + "_" + index + ".jpg");
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // The first pass reads only width and height, without allocating pixels.
        boundsOptions.inJustDecodeBounds = true;
        InputStream inputStream = getContentResolver().openInputStream(uri);
        try {
            if (inputStream == null) {
                throw new IllegalArgumentException("无法读取所选图片");
            }
            BitmapFactory.decodeStream(inputStream, null, boundsOptions);
        } catch (Throwable th) {
            CloseableKt.closeFinally(inputStream, th);
            throw th;
        }
        inputStream.close();
        // Halve the sample size until both sides fit within the limit.
        int maxDimension = 2048;
        int sampleSize = 1;
        // A 5000 by 3000 image exceeds 2048, so the size becomes 2; 2500 still exceeds it, so 4;
        // then 1250 and 750 fit, giving about a 1250 by 750 decode. If the bounds pass could not
        // read the size, the dimensions are -1, the loop never runs and the size stays 1.
        while (boundsOptions.outWidth / sampleSize > maxDimension || boundsOptions.outHeight / sampleSize > maxDimension) {
            sampleSize *= 2;
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = sampleSize;
        InputStream inputStream2 = getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            if (inputStream2 == null) {
                throw new IllegalArgumentException("无法读取所选图片");
            }
            bitmap = BitmapFactory.decodeStream(inputStream2, null, bitmapOptions);
        } catch (Throwable th) {
            CloseableKt.closeFinally(inputStream2, th);
            throw th;
        }
        inputStream2.close();
        if (bitmap == null) {
            // Not decodable: copy the original bytes unchanged.
            InputStream inputStream3 = getContentResolver().openInputStream(uri);
            try {
                if (inputStream3 == null) {
                    throw new IllegalArgumentException("无法读取所选图片");
                }
                FileOutputStream fileOutputStream = new FileOutputStream(destination);
                try {
                    ByteStreamsKt.copyTo(inputStream3, fileOutputStream, 8192);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
            } catch (Throwable th) {
                CloseableKt.closeFinally(inputStream3, th);
                throw th;
            }
            inputStream3.close();
            return destination;
        }
        try {
            FileOutputStream output2 = new FileOutputStream(destination);
            try {
                // Writes a JPEG at quality 85. A false return from compress becomes an exception,
                // so the caller reports failure.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output2)) {
                    throw new IllegalArgumentException("图片压缩失败");
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(output2, th);
                throw th;
            }
            output2.close();
        } finally {
            // The bitmap is recycled whether or not the write succeeded.
            bitmap.recycle();
        }
        return destination;
    }

    /**
     * Looks up key in the DCStorage database file under the app's database directory and returns
     * the first non-blank value found.
     */
    public final String readStorageValue(String key) {
        File storageFile = getDatabasePath("DCStorage");
        if (!storageFile.exists()) {
            return null;
        }
        try {
            // Opened read-only. A missing file, any SQL error, or no
            // non-blank value all return null.
            SQLiteDatabase database = SQLiteDatabase.openDatabase(storageFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            String result = null;
            try {
                List<String> tableNames = new ArrayList<>();
                // Table names come from sqlite_master and are placed into the later query text
                // unbound, so only names that pass the filter below reach it. The key itself is a
                // bound parameter.
                Cursor cursor = database.rawQuery("select name from sqlite_master where type = 'table'", null);
                try {
                    // Only default_wx_storage and DC_*_storage tables are searched.
                    while (cursor.moveToNext()) {
                        String tableName = cursor.getString(0);
                        if (!"default_wx_storage".equals(tableName)) {
                            // The pattern allows letters, digits and underscores between DC_ and
                            // _storage, so DC_user_storage matches while DC_user-x_storage does
                            // not.
                            Pattern pattern = Pattern.compile("^DC_[A-Za-z0-9_]+_storage$");
                            if (!pattern.matcher(tableName).matches()) {
                                continue;
                            }
                        }
                        tableNames.add(tableName);
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(cursor, th);
                    throw th;
                }
                cursor.close();
                // Tables are tried in sqlite_master order. If default_wx_storage holds a blank
                // value and DC_a_storage a non-blank one, the latter is returned.
                for (String tableName : tableNames) {
                    Cursor valueCursor = database.rawQuery("select value from " + tableName + " where key = ? limit 1", new String[]{key});
                    String value;
                    try {
                        value = valueCursor.moveToFirst() ? valueCursor.getString(0) : null;
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(valueCursor, th);
                        throw th;
                    }
                    valueCursor.close();
                    if (value != null && !StringsKt.isBlank(value)) {
                        result = value;
                        break;
                    }
                }
            } catch (Throwable th) {
                // On failure the database is closed with the original exception kept, and the
                // outer catch turns it into null.
                CloseableKt.closeFinally(database, th);
                throw th;
            }
            database.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
