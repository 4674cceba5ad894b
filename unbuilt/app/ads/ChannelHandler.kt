/*
 * Holds a kind number and a target object, both fixed at construction. Each interface method
 * switches on kind, or assumes one, and casts target to the type that path needs, so a handler
 * only works with the target its kind expects; any other pairing fails with ClassCastException.
 * The paths cover committing keyboard content into a ReceiveEditText, encoding or forwarding timed
 * cues, mapping microseconds to a clamped sample index, storing webview instances named by channel
 * messages, and turning channel replies into key-event or Result callbacks.
 */
package app.ads

import android.content.ClipData
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import contentinfo.ContentBuilder
import contentinfo.ContentReceiving
import contentinfo.LegacyContentBuilder
import cueencoding.CuesEncoder
import cues.CuesHandler
import handlers.MessageHandler
import handlers.ReplyHandler
import inputcontent.InputContent
import keyevent.KeyEventCallback
import mediautil.Acceptor
import mediautil.Numbers
import seeking.StreamMetadata
import seeking.TimeConverter
import subtitles.CueSample
import subtitles.CueSampleExtractor
import subtitles.TimedCues
import webview.ChannelInstance
import webview.HostInstance
import webview.InstanceManager
import webview.ProxyApi
import webview.WebViewError
import widget.ReceiveEditText
import org.json.JSONException
import org.json.JSONObject

// Library members merged into ChannelHandler (keyboard content, subtitles, seeking, webview pigeon,
// key events) that nothing in the app uses: kept out of the build.
class ChannelHandler(val kind: Int, val target: Any?) : TimeConverter, MessageHandler, Acceptor, ReplyHandler {

    /**
     * Returns true only when ContentReceiving.receive gives back null for the built payload, and
     * false as soon as the permission request fails. Permission is requested only on API 25 and
     * above with bit 0 of flags set, and only then is the unwrapped content info added to the
     * extras.
     */
    fun commitContent(inputContentInfo: ContentHolder, flags: Int, opts: Bundle?): Boolean {
        var extras = opts
        if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                (inputContentInfo.inner as InputContent).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val o = (inputContentInfo.inner as InputContent).unwrap() as Parcelable
            // Copies opts into a new Bundle, or starts an empty one, so the put below does not
            // change the caller's bundle.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", o)
        }
        val h = inputContentInfo.inner as InputContent
        val data = ClipData(h.getDescription(), ClipData.Item(h.getContentUri()))
        // API 31 and above build the payload with ContentHolder and older levels with
        // LegacyContentBuilder; both get the same clip, source value 2, link URI and extras.
        val g: ContentBuilder = if (Build.VERSION.SDK_INT >= 31) {
            ContentHolder(data, 2)
        } else {
            LegacyContentBuilder().apply {
                clip = data
                source = 2
            }
        }
        g.setLinkUri(h.getLinkUri())
        g.setExtras(extras)
        val payload = g.build()
        return ContentReceiving.receive(target as ReceiveEditText, payload) == null
    }

    /**
     * The cast to TimedCues runs before the kind check, so any other output type throws on every
     * path.
     */
    override fun accept(output: Any?) {
        val timedCues = output as TimedCues
        when (kind) {
            11 -> {
                val h = target as CueSampleExtractor
                val startTimeUs = timedCues.startTimeUs
                val cues = timedCues.cues
                // Each batch becomes one CueSample keyed by its start time and is always added to
                // samples, whether or not it is written now.
                val encoded = CuesEncoder.encode(timedCues.durationUs, cues)
                val sample = CueSample(startTimeUs, encoded)
                h.samples.add(sample)
                val seekTimeUs = h.seekTimeUs
                // -9223372036854775807L means no seek time is set
                if (seekTimeUs == -9223372036854775807L || timedCues.endTimeUs >= seekTimeUs) {
                    // Example: with seekTimeUs 5000000, cues ending at 4000000 are only stored,
                    // while cues ending at 5000000 or later are also written.
                    h.writeSample(sample)
                }
            }

            else -> (target as CuesHandler).onCues(timedCues)
        }
    }

    /**
     * Converts microseconds to a sample index as timeUs * sampleRate / 1000000, clamped to
     * 0..totalSamples - 1. Example: 2500000 us at 44100 gives 110250, which becomes 99999 when
     * totalSamples is 100000; a negative time gives 0.
     */
    override fun toTargetTime(timeUs: Long): Long {
        val h = target as StreamMetadata
        return Numbers.clamp(timeUs * h.sampleRate / 1000000L, 0L, h.totalSamples - 1L)
    }

    /**
     * message is a list whose first element is the Long identifier. Kind 20 stores a HostInstance
     * under it; every other kind also reads a channel name from the second element and stores a
     * ChannelInstance. Either path sends exactly one reply.
     */
    override fun onMessage(message: Any?, reply: MethodCall) {
        when (kind) {
            20 -> {
                val h = target as ProxyApi
                val identifier = (message as List<Any?>)[0] as Long
                // Success replies with a one-element list holding null; a WebViewError replies
                // with its code, message and details, and any other throwable with its simple
                // class name, its text and a cause and stack trace string. These three-element
                // lists match the size > 1 error test in onReply.
                val wrapped: List<Any?> = try {
                    (h.registrar.instanceManager as InstanceManager).add(identifier, HostInstance(h))
                    listOf(null)
                } catch (e: Throwable) {
                    if (e is WebViewError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                }
                reply.reply(wrapped)
            }

            else -> {
                val h = target as ProxyApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val channelName = args[1] as String
                val wrapped: List<Any?> = try {
                    (h.registrar.instanceManager as InstanceManager).add(identifier, ChannelInstance(channelName, h))
                    listOf(null)
                } catch (e: Throwable) {
                    if (e is WebViewError) {
                        listOf(e.code, e.message, e.details)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
                    }
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * Kind 7 reads the boolean "handled" from a JSONObject reply; a null reply or a JSON error
     * leaves it false, so the key event is reported as unhandled. The callback is reached through
     * target, which must itself be a ChannelHandler whose target is the KeyEventCallback.
     */
    override fun onReply(reply: Any?) {
        when (kind) {
            7 -> {
                var z = false
                if (reply != null) {
                    try {
                        z = (reply as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                    }
                }
                ((target as ChannelHandler).target as KeyEventCallback).onKeyEventHandled(z)
            }

            else -> {
                // Each listed kind picks the connection error text for its channel, and any kind
                // not listed gets the SslCertificateDName text.
                val connectionError = when (kind) {
                    13 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'."
                    14 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'."
                    15 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'."
                    16 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'."
                    17 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'."
                    18 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'."
                    19 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'."
                    21 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'."
                    22 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'."
                    23 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'."
                    24 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'."
                    26 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PermissionRequest.pigeon_newInstance'."
                    27 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PrivateKey.pigeon_newInstance'."
                    28 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificate.pigeon_newInstance'."
                    else -> "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.pigeon_newInstance'."
                }
                val h = target as (Result<Unit>) -> Unit
                // A list of more than one element is an error of code, message and details; a list
                // of zero or one element, such as [null], is success; a reply that is not a list,
                // null included, fails with code channel-error and the kind's text.
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        h(Result.failure(WebViewError(code, message, details)))
                    } else {
                        h(Result.success(Unit))
                    }
                } else {
                    h(Result.failure(WebViewError("channel-error", connectionError, "")))
                }
            }
        }
    }
}
