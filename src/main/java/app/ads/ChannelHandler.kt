/*
 * Routes method-channel calls from the UI layer to four native integrations, chosen by the
 * constructor's kind: crash reporting, the ad SDK, WeChat sign-in and WeChat Pay. Each branch
 * casts the target to its own manager and keeps its state there. That state includes initialized
 * flags, waiting callbacks, pending results and timeout runnables. Many calls are answered later,
 * by SDK listeners or delayed timeout tasks, so the result callback is stored rather than
 * completed at once. Ad calls need privacy consent first. Loading must come before showing: ads
 * are kept in the manager's sessions or fields until shown.
 */
package app.ads

import android.os.Build

import arguments.MapArguments
import bridge.MethodCall
import tasks.WXEntryResultTask
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import handlers.MethodCallHandler
import results.ResultCallback

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean


/**
 * kind selects both the branch and the type target is cast to: 0 is CrashReportChannel, 1 is
 * PangleAdManager, 2 is WeChatAuth, and any other value is WechatPayHandler. A target of the wrong
 * type throws ClassCastException on the first call.
 */
class ChannelHandler(val kind: Int, val target: Any?) : MethodCallHandler {
    /**
     * Every path answers result exactly once, directly or by storing it for a listener, except
     * where a callback is parked in a shared queue or field for later.
     */
    override fun onMethodCall(call: MethodCall, result: ResultCallback) {
        when (kind) {
            0 -> {
                val h = target as CrashReportChannel
                when (call.method) {
                    "initialize" -> {
                        val context = h.appContext
                        // Comparing with true means a missing, null or non-Boolean argument counts
                        // as not accepted, and the call answers false without touching the SDK.
                        if (call.argument<Any?>("privacyAccepted") != true) {
                            result.success(false)
                            return
                        }
                        // initialized is a shared AtomicBoolean, so a second initialize call
                        // reports success without starting the SDK twice.
                        if (CrashReportChannel.initialized.get()) {
                            result.success(true)
                            return
                        }
                        val appId = "YOUR_BUGLY_APP_ID".trim()
                        if (appId.isEmpty()) {
                            result.success(false)
                            return
                        }
                        try {
                            CrashReport.setCollectPrivacyInfo(context, true)
                            val strategy = CrashReport.UserStrategy(context).apply {
                                setAppVersion("2.1.6")
                                setAppChannel("1010m")
                                setAppPackageName("com.yd.st.jiakao")
                            }
                            CrashReport.initCrashReport(context, appId, false, strategy)
                            // The flag is set only after initCrashReport returns, so a throwing
                            // init leaves reportFlutterError refusing reports.
                            CrashReportChannel.initialized.set(true)
                            result.success(true)
                        } catch (e: Throwable) {
                            result.error("bugly_init_failed", e.message, null)
                        }
                    }

                    "reportFlutterError" -> {
                        if (!CrashReportChannel.initialized.get()) {
                            result.success(false)
                            return
                        }
                        try {
                            // Each field goes through trimAndTruncate with its own limit and
                            // fallback: type up to 200 characters, message up to 8000, stack up to
                            // 64000.
                            val type = CrashReportChannel.trimAndTruncate(200, call.argument<String?>("type"), "Flutter Exception")
                            val message = CrashReportChannel.trimAndTruncate(8000, call.argument<String?>("message"), "Unknown Flutter exception")
                            val stack = CrashReportChannel.trimAndTruncate(64000, call.argument<String?>("stack"), "")
                            // Empty values are dropped from the extras. For example, with no
                            // library or context the map keeps only source (default "dart") and
                            // fatal. fatal is always "true" or "false", so it is never removed.
                            val extras = mapOf(
                                "source" to CrashReportChannel.trimAndTruncate(1000, call.argument<String?>("source"), "dart"),
                                "fatal" to (call.argument<Any?>("fatal") == true).toString(),
                                "library" to CrashReportChannel.trimAndTruncate(1000, call.argument<String?>("library"), ""),
                                "context" to CrashReportChannel.trimAndTruncate(1000, call.argument<String?>("context"), "")
                            ).filterValues { it.isNotEmpty() }
                            CrashReport.postException(Thread.currentThread(), 4, type, message, stack, extras)
                            result.success(true)
                        } catch (e: Throwable) {
                            result.error("bugly_report_failed", e.message, null)
                        }
                    }

                    else -> result.notImplemented()
                }
            }

            1 -> {
                val h = target as PangleAdManager
                // This is a lambda, so the slot argument is read only by the branches that call
                // it. A missing or blank slot becomes "intercept".
                val requestedSlotKey = { call.argument<String?>("slot").orEmpty().trim().ifEmpty { "intercept" } }
                when (call.method) {
                    "initialize" -> {
                        // As in the crash branch, only a literal true counts as consent. Otherwise
                        // the answer is an event map with privacy_not_accepted, and initialized
                        // stays unchanged.
                        if (call.argument<Any?>("privacyAccepted") != true) {
                            result.success(h.buildEventParams(0, "privacy_not_accepted", ""))
                            return
                        }
                        // initialized is set before the configuration and architecture checks.
                        // setPersonalized is therefore allowed even when the SDK never starts.
                        h.initialized = true
                        // Comparing with false makes personalization default to on when the
                        // argument is absent.
                        val personalized = call.argument<Any?>("personalized") != false
                        // revision grows only when the desired value actually changes, so repeated
                        // calls with the same setting leave it untouched.
                        if (h.desiredEnabled != personalized) {
                            h.desiredEnabled = personalized
                            h.revision += 1L
                        }
                        // A missing app configuration stops here, before any SDK call.
                        if (!h.appConfig.isValid()) {
                            result.success(h.buildEventParams(0, "configuration_missing", ""))
                            return
                        }
                        // The ad SDK is only started on 64-bit ARM devices
                        if (Build.SUPPORTED_ABIS.none { it == "arm64-v8a" }) {
                            result.success(h.buildEventParams(0, "unsupported_architecture", ""))
                            return
                        }
                        // If the SDK is already running, only the ad configuration is pushed,
                        // carrying the new personalization setting. The answer is immediate, and
                        // no waiter is queued.
                        if (h.isReady()) {
                            try {
                                TTAdSdk.updateAdConfig(h.buildAdConfig())
                                h.bumpRevision()
                                result.success(h.buildEventParams(0, "", ""))
                            } catch (e: Throwable) {
                                result.success(h.buildEventParams(0, "privacy_update_failed", e.message.orEmpty()))
                            }
                            return
                        }
                        // The result is queued before the updating check. A second initialize that
                        // arrives while the first start is in progress is only enqueued and does
                        // not start the SDK again.
                        h.waitingCallbacks.add(result)
                        if (h.updating) {
                            return
                        }
                        h.updating = true
                        try {
                            val accepted = TTAdSdk.init(h.activity.applicationContext, h.buildAdConfig())
                            // When init returns false or throws, the waiters get a failure reason
                            // through notifyWaiters. The successful path continues asynchronously
                            // in SdkInitCallback.
                            if (!accepted) {
                                h.notifyWaiters(0, "sdk_init_rejected", "")
                                return
                            }
                            TTAdSdk.start(SdkInitCallback(h))
                        } catch (e: Throwable) {
                            h.notifyWaiters(0, "sdk_init_exception", e.message.orEmpty())
                        }
                    }

                    "setPersonalized" -> {
                        // initialized is set only by a consented initialize, so this check ties
                        // personalization changes to prior consent.
                        if (!h.initialized) {
                            result.error("privacy_not_accepted", "隐私政策同意前禁止配置广告 SDK", null)
                            return
                        }
                        // Only a real Boolean is accepted; a string such as "true" gets
                        // invalid_params.
                        val enabled = call.argument<Any?>("enabled") as? Boolean ?: run {
                            result.error("invalid_params", "个性化广告开关参数无效", null)
                            return
                        }
                        // previous is kept so a failed config push can restore the old preference.
                        // The revision is bumped again on restore, so it counts every change.
                        val previous = h.desiredEnabled
                        if (h.desiredEnabled != enabled) {
                            h.desiredEnabled = enabled
                            h.revision += 1L
                        }
                        // When the SDK is not ready yet, only the desired value changes. It is
                        // applied later, through buildAdConfig, when the SDK starts.
                        if (h.isReady()) {
                            try {
                                TTAdSdk.updateAdConfig(h.buildAdConfig())
                                h.bumpRevision()
                            } catch (e: Throwable) {
                                if (h.desiredEnabled != previous) {
                                    h.desiredEnabled = previous
                                    h.revision += 1L
                                }
                                result.error("privacy_update_failed", e.message, h.stateInfo())
                                return
                            }
                        }
                        result.success(h.stateInfo())
                    }

                    "getPersonalizationState" -> result.success(h.stateInfo())
                    "showSplash" -> {
                        // canShowAd receives result so it can answer the call itself when it
                        // refuses, for example for a blank placement ID.
                        val slotId = call.argument<String?>("placementId").orEmpty().trim()
                        if (!h.canShowAd(slotId, result)) return
                        // Only one splash load may be outstanding. splashCallback holds its result
                        // until SplashLoadListener handles it.
                        if (h.splashCallback != null) {
                            result.success(false)
                            return
                        }
                        h.splashCallback = result
                        val density = h.activity.resources.displayMetrics
                        // coerceAtLeast(1) keeps the sizes positive even if display metrics report
                        // zero.
                        val screenWidth = density.widthPixels.coerceAtLeast(1)
                        val screenHeight = density.heightPixels.coerceAtLeast(1)
                        // Image size is given in pixels and express size in dp. For example, 1080
                        // × 2340 px at density 3.0 becomes 360 × 780 dp.
                        val adSlot = AdSlot.Builder()
                            .setCodeId(slotId)
                            .setImageAcceptedSize(screenWidth, screenHeight)
                            .setExpressViewAcceptedSize(
                                screenWidth.toFloat() / density.density,
                                screenHeight.toFloat() / density.density
                            )
                            .setMediationAdSlot(MediationAdSlot.Builder().setMuted(false).build())
                            .build()
                        TTAdSdk.getAdManager().createAdNative(h.activity).loadSplashAd(adSlot, SplashLoadListener(h), 5000)
                    }

                    "loadRewarded" -> {
                        val slotId = call.argument<String?>("placementId").orEmpty().trim()
                        if (!h.canShowAd(slotId, result)) return
                        // Rewarded sessions are keyed by the logical slot name, not the placement
                        // ID. This lets several slots hold preloaded ads at the same time.
                        val slotKey = requestedSlotKey()
                        // A slot whose ad is currently on screen cannot be reloaded.
                        if (h.activePlacement == slotKey) {
                            result.success(false)
                            return
                        }
                        val userId = call.argument<String?>("userId").orEmpty().trim()
                        val extra = call.argument<String?>("extra").orEmpty()
                        // The unit-separator character keeps different argument splits from
                        // colliding. For example, placement "a" with user "bc" and placement "ab"
                        // with user "c" give different keys.
                        val loadKey = listOf(slotId, userId, extra).joinToString("\u001F")
                        val existing = h.activeSessions[slotKey]
                        // A repeated load with identical parameters never starts a second request.
                        // It answers true if the ad is already loaded; otherwise it waits on the
                        // pending request.
                        if (existing?.requestKey == loadKey) {
                            if (existing.ad != null) result.success(true) else existing.pendingResults.add(result)
                            return
                        }
                        // Different parameters replace the session. Callers still waiting on the
                        // old one are resolved with false first.
                        existing?.let { PangleAdManager.resolveAll(it, false) }
                        // The new session is stored before the load starts, so RewardAdListener
                        // can check that it still owns the slot.
                        val slot = RewardedSlot(loadKey).apply { pendingResults.add(result) }
                        h.activeSessions[slotKey] = slot
                        val adSlot = AdSlot.Builder()
                            .setCodeId(slotId)
                            .setOrientation(1)
                            .setUserID(userId)
                            .setMediaExtra(extra)
                            .setRewardName("题目解析")
                            .setRewardAmount(1)
                            .setMediationAdSlot(MediationAdSlot.Builder().setMuted(false).setRewardName("题目解析").setRewardAmount(1).build())
                            .build()
                        TTAdSdk.getAdManager().createAdNative(h.activity).loadRewardVideoAd(adSlot, RewardAdListener(h, slotKey, slot))
                    }

                    "showRewarded" -> {
                        val slotKey = requestedSlotKey()
                        // Each failure is reported twice: as a showFailed event on the event
                        // stream and as an error on this call.
                        if (!h.initialized || !h.isReady()) {
                            PangleAdManager.sendEvent(h, "rewarded", "showFailed", 0, "sdk_not_ready", null, slotKey, 20)
                            result.error("sdk_not_ready", "广告 SDK 尚未就绪", null)
                            return
                        }
                        val slot = h.activeSessions[slotKey]
                        val ad = slot?.ad
                        // Showing needs a loaded ad, the activity in the foreground and no other
                        // rewarded ad on screen.
                        if (ad == null || !h.isForeground() || h.activePlacement != null) {
                            PangleAdManager.sendEvent(h, "rewarded", "showFailed", 0, "rewarded_not_ready", null, slotKey, 20)
                            result.error("rewarded_not_ready", "激励视频尚未加载完成", null)
                            return
                        }
                        // activePlacement is claimed before showing. This blocks concurrent shows
                        // and reloads of this slot until the listener releases it.
                        h.activePlacement = slotKey
                        // A fresh flag is created for each show and shared only with this show's
                        // listener.
                        val channelClosed = AtomicBoolean(false)
                        ad.setRewardAdInteractionListener(RewardVideoListener(h, slotKey, slot, channelClosed))
                        try {
                            ad.showRewardVideoAd(h.activity)
                            result.success(null)
                        } catch (e: Throwable) {
                            // The identity check removes the session only if it is still the one
                            // being shown, so a replacement loaded in the meantime is kept.
                            if (h.activeSessions[slotKey] === slot) h.activeSessions.remove(slotKey)
                            h.activePlacement = null
                            PangleAdManager.sendEvent(h, "rewarded", "showFailed", 0, e.message.orEmpty(), null, slotKey, 20)
                            result.error("rewarded_show_failed", e.message, null)
                        }
                    }

                    "loadInterstitial" -> {
                        val slotId = call.argument<String?>("placementId").orEmpty().trim()
                        if (!h.canShowAd(slotId, result)) return
                        // The old ad is dropped before loading, so showInterstitial reports not
                        // ready until FullScreenAdListener stores a new one.
                        h.fullScreenAd = null
                        val channelFinished = AtomicBoolean(false)
                        val adSlot = AdSlot.Builder()
                            .setCodeId(slotId)
                            .setOrientation(1)
                            .setMediaExtra(call.argument<String?>("extra").orEmpty())
                            .setMediationAdSlot(MediationAdSlot.Builder().setMuted(false).build())
                            .build()
                        // The load result is answered by FullScreenAdListener, not here.
                        TTAdSdk.getAdManager().createAdNative(h.activity).loadFullScreenVideoAd(adSlot, FullScreenAdListener(h, channelFinished, result))
                    }

                    "showInterstitial" -> {
                        if (!h.initialized || !h.isReady()) {
                            PangleAdManager.sendEvent(h, "interstitial", "showFailed", 0, "sdk_not_ready", null, null, 52)
                            result.error("sdk_not_ready", "广告 SDK 尚未就绪", null)
                            return
                        }
                        // Unlike rewarded ads, there is one interstitial slot and no
                        // active-placement lock.
                        val ad = h.fullScreenAd
                        if (ad == null || !h.isForeground()) {
                            PangleAdManager.sendEvent(h, "interstitial", "showFailed", 0, "interstitial_not_ready", null, null, 52)
                            result.error("interstitial_not_ready", "插全屏广告尚未加载完成", null)
                            return
                        }
                        // The interaction listener is attached just before showing.
                        ad.setFullScreenVideoAdInteractionListener(FullScreenInteractionListener(h))
                        try {
                            ad.showFullScreenVideoAd(h.activity)
                            result.success(null)
                        } catch (e: Throwable) {
                            // A show that throws discards the ad, so a new load is needed.
                            h.fullScreenAd = null
                            PangleAdManager.sendEvent(h, "interstitial", "showFailed", 0, e.message.orEmpty(), null, null, 52)
                            result.error("interstitial_show_failed", e.message, null)
                        }
                    }

                    "status" -> result.success(h.buildEventParams(0, "", ""))
                    else -> result.notImplemented()
                }
            }

            2 -> {
                val h = target as WeChatAuth
                when (call.method) {
                    "authorize" -> {
                        // Only one authorization may wait at a time; pendingResult is the lock.
                        if (h.pendingResult != null) {
                            result.error("wechat_auth_busy", "微信授权正在进行中，请勿重复操作", null)
                            return
                        }
                        val api = WXAPIFactory.createWXAPI(h.activity, "YOUR_WECHAT_APP_ID", true)
                        if (!api.isWXAppInstalled) {
                            result.error("wechat_not_installed", "请先安装微信客户端", null)
                            return
                        }
                        api.registerApp("YOUR_WECHAT_APP_ID")
                        // A random state value is stored in pendingState and also given to the
                        // timeout task, tying this request to its reply.
                        val state = UUID.randomUUID().toString()
                        val request = SendAuth.Req().apply {
                            scope = "snsapi_userinfo"
                            this.state = state
                        }
                        // Pending state is recorded and the timeout is posted before sendReq, so
                        // everything is in place even if the reply arrives quickly.
                        h.pendingResult = result
                        h.pendingState = state
                        h.isResultProcessed = false
                        val timeout = WXEntryResultTask(h, 8, state)
                        h.timeoutRunnable = timeout
                        // postDelayed takes milliseconds, so the timeout fires after 120 seconds.
                        h.handler.postDelayed(timeout, 120000L)
                        // If WeChat cannot be launched, clearPending(result) is asked to release
                        // the pending state. Whatever callback it returns gets the launch error.
                        if (!api.sendReq(request)) {
                            h.clearPending(result)?.error("wechat_auth_launch_failed", "无法调起微信授权", null)
                        }
                    }

                    "cancelAuthorization" -> {
                        // Any waiting authorization is failed with a cancellation error. The
                        // cancel call itself always succeeds, even when nothing was pending.
                        h.clearPending(null)?.error("wechat_auth_cancelled", "微信授权等待已取消", null)
                        result.success(null)
                    }

                    "getAuthorizationStatus" -> {
                        // Reports whether an authorization is waiting and whether a reply has been
                        // processed.
                        result.success(mapOf("pending" to (h.pendingResult != null), "callbackReceived" to h.isResultProcessed))
                    }

                    else -> result.notImplemented()
                }
            }

            else -> {
                val h = target as WechatPayHandler
                when (call.method) {
                    "startPayment" -> {
                        // pendingPayment acts as the lock, allowing one payment at a time.
                        if (h.pendingPayment != null) {
                            result.error("payment_busy", "支付正在进行中，请勿重复操作", null)
                            return
                        }
                        // Payment arguments must arrive as a map; any other shape is rejected
                        // before any field is read.
                        val args = call.arguments as? Map<*, *> ?: run {
                            result.error("invalid_payment_arguments", "微信支付参数无效", null)
                            return
                        }
                        val appId = MapArguments.argString("appId", args)
                        // The app ID from the server must match the ID this app registers with
                        // WeChat.
                        if (appId != "YOUR_WECHAT_APP_ID") {
                            result.error("invalid_wechat_app_id", "微信 AppID 与当前应用不一致", null)
                            return
                        }
                        val request = PayReq().apply {
                            this.appId = appId
                            partnerId = MapArguments.argString("partnerId", args)
                            prepayId = MapArguments.argString("prepayId", args)
                            packageValue = MapArguments.argString("packageValue", args)
                            nonceStr = MapArguments.argString("nonce", args)
                            timeStamp = MapArguments.argString("timestamp", args)
                            sign = MapArguments.argString("signature", args)
                        }
                        var requestId = MapArguments.argString("requestId", args)
                        // A blank requestId falls back to the prepay ID, so the ID used for
                        // matching is never blank when prepayId is set.
                        if (requestId.isBlank()) requestId = request.prepayId
                        // Every signed field must be non-blank. A blank appId is already excluded
                        // by the equality check above.
                        if (requestId.isBlank() || request.partnerId.isBlank() || request.prepayId.isBlank() ||
                            request.packageValue.isBlank() || request.nonceStr.isBlank() || request.timeStamp.isBlank() || request.sign.isBlank()
                        ) {
                            result.error("incomplete_payment_arguments", "服务端返回的微信支付参数不完整", null)
                            return
                        }
                        val api = WXAPIFactory.createWXAPI(h.activity, "YOUR_WECHAT_APP_ID", true)
                        if (!api.isWXAppInstalled) {
                            result.error("wechat_not_installed", "请先安装微信客户端", null)
                            return
                        }
                        api.registerApp("YOUR_WECHAT_APP_ID")
                        // extData carries the requestId into the payment request, and the same ID
                        // is also given to the timeout task.
                        request.extData = requestId
                        val timeout = WXEntryResultTask(h, 9, requestId)
                        // The pending payment is stored before the timeout is posted (180 seconds)
                        // and before sendReq.
                        h.pendingPayment = PendingPayment(requestId, request.prepayId, result, timeout)
                        h.handler.postDelayed(timeout, 180000L)
                        // On a launch failure, takePendingPayment is called with this request's
                        // ID. Any entry it returns gets the launch error.
                        if (!api.sendReq(request)) {
                            h.takePendingPayment(requestId)?.result?.error("wechat_launch_failed", "无法调起微信支付", null)
                        }
                    }

                    "cancelPayment" -> {
                        // If arguments are missing or not a map, an empty requestId is passed to
                        // takePendingPayment.
                        val requestId = (call.arguments as? Map<*, *>)?.let { MapArguments.argString("requestId", it) }.orEmpty()
                        val pending = h.takePendingPayment(requestId)
                        if (pending == null) result.success(false)
                        else {
                            // The cancelled payment's caller gets a result map with status
                            // "unknown" and a message that no result came back from WeChat. The
                            // cancel call itself is answered true.
                            pending.result.success(WechatPayHandler.buildResultMap(0, "unknown", "没有收到微信返回结果"))
                            result.success(true)
                        }
                    }

                    else -> result.notImplemented()
                }
            }
        }
    }
}
