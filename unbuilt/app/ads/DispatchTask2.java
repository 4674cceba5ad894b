/*
 * A Runnable whose run switches on taskId and reads its three Object slots, first, second and
 * third, as the argument types of the chosen case, so a task only works when its slots match its
 * id. The cases start a configuration load on a given executor, forward webview client-cert and
 * request-loading events over pigeon channels, end a view transition, read a fragment's enter
 * transition callback, update a tracker from an item list, tear down an AudioTrack along with a
 * shared executor, and store a value by id before calling node.i(). Each case returns from run, so
 * none falls through.
 */
package app.ads;

import X2.I_2;
import X2.a0_2;

import X3.F_2;

import Y.J_2;

import a4.E_2;
import a4.X_2;

import android.media.AudioTrack;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.B0_2;
import androidx.fragment.app.p0_2;
import androidx.fragment.app.u0_2;
import f0.Q_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import k1.G_2;

/* Library tasks merged into DispatchTask2 that nothing in the app creates: kept out of the build. */
public final class DispatchTask2 implements Runnable {
    public final int taskId;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 4: {
                // Any Throwable below, including the RuntimeException thrown when no config is
                // found, goes to loaderCallback.w, and the executor is then shut down so it takes
                // no new tasks; on success the executor stays open.
                Q.l_2 configLoader = (Q.l_2) this.first;
                R4.a_2 loaderCallback = (R4.a_2) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                configLoader.getClass();
                try {
                    Q.r_2 fontConfig = a.a_2.l(configLoader.b);
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    Q.q fontLoader = (Q.q) fontConfig.a;
                    // fontLoader.f is set while holding the lock on fontLoader.d, and only then
                    // does the call on the next line run.
                    synchronized (fontLoader.d) {
                        fontLoader.f = threadPoolExecutor;
                    }
                    fontConfig.a.a(new Q.k_2(loaderCallback, threadPoolExecutor));
                    return;
                } catch (Throwable th) {
                    loaderCallback.w(th);
                    threadPoolExecutor.shutdown();
                    return;
                }
            }
            case 5: {
                // Case 5 sends the client, WebView and ClientCertRequest on the
                // onReceivedClientCertRequest channel only when the check on registrar.d returns
                // true for the client; otherwise it builds a missing-instance-error and returns
                // without sending.
                a4.o_2 replyCallback = new a4.o_2(2);
                X_2 client = (X_2) this.first;
                a4.i api = client.a;
                api.getClass();
                WebView webView = (WebView) this.second;
                o4.h_2.e(webView, "viewArg");
                ClientCertRequest clientCertRequest = (ClientCertRequest) this.third;
                o4.h_2.e(clientCertRequest, "requestArg");
                F_2 registrar = api.a_4;
                registrar.getClass();
                if (((a4.c_2) registrar.d).d(client)) {
                    Q3.k_2 codec = registrar.e();
                    new F4.m_2((Q3.f_2) registrar.b, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, null).B(d4.e_2.z(client, webView, clientCertRequest), new E_2(13, replyCallback));
                    return;
                } else {
                    X1.a_2.E("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                    int i = X_2.c;
                    return;
                }
            }
            case 6: {
                // Case 6 repeats case 5 for the requestLoading channel with a WebResourceRequest;
                // only the channel name and the reply wrapper number 14 differ.
                a4.o_2 replyCallback = new a4.o_2(2);
                X_2 client = (X_2) this.first;
                a4.i api = client.a;
                api.getClass();
                WebView webView2 = (WebView) this.second;
                o4.h_2.e(webView2, "webViewArg");
                WebResourceRequest webResourceRequest = (WebResourceRequest) this.third;
                o4.h_2.e(webResourceRequest, "requestArg");
                F_2 registrar = api.a_4;
                registrar.getClass();
                if (((a4.c_2) registrar.d).d(client)) {
                    Q3.k_2 codec = registrar.e();
                    new F4.m_2((Q3.f_2) registrar.b, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null).B(d4.e_2.z(client, webView2, webResourceRequest), new E_2(14, replyCallback));
                    return;
                } else {
                    X1.a_2.E("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                    int i2 = X_2.c;
                    return;
                }
            }
            case 7: {
                // endViewTransition is called on the container before effect is passed to
                // effect.c.a_4.c, so the container is done with the view first.
                ViewGroup viewGroup = (ViewGroup) this.first;
                o4.h_2.e(viewGroup, "$container");
                View view = (View) this.second;
                androidx.fragment.app.d_2 effect = (androidx.fragment.app.d_2) this.third;
                o4.h_2.e(effect, "this$0");
                viewGroup.endViewTransition(view);
                effect.c.a_4.c(effect);
                return;
            }
            case 8: {
                androidx.fragment.app.m_2 effect = (androidx.fragment.app.m_2) this.third;
                o4.h_2.e(effect, "this$0");
                androidx.fragment.app.F_2 inFragment = ((B0_2) this.first).c;
                androidx.fragment.app.F_2 outFragment = ((B0_2) this.second).c;
                u0_2 transitionImpl = p0_2.a;
                o4.h_2.e(inFragment, "inFragment");
                o4.h_2.e(outFragment, "outFragment");
                // effect.o picks whose enter transition callback is read: the outgoing fragment's
                // when true, the incoming fragment's otherwise.
                if (effect.o) {
                    outFragment.getEnterTransitionCallback();
                    return;
                } else {
                    inFragment.getEnterTransitionCallback();
                    return;
                }
            }
            case 9: {
                // tracker.b always takes I_2.k(items); e and f change only for a non-empty list, e
                // to its first item and f to third; d is computed only while still null, so an
                // existing d is kept. tracker.o(host.m()) runs last, after these fields are set.
                Q_2 owner = (Q_2) this.first;
                owner.getClass();
                a0_2 items = ((X2.F_2) this.second).f();
                g0.e_2 state = owner.c;
                f0.B_2 host = state.g;
                host.getClass();
                H3.d_2 tracker = state.d;
                tracker.getClass();
                tracker.b = I_2.k(items);
                if (!items.isEmpty()) {
                    tracker.e = (v0.B_2) items.get(0);
                    v0.B_2 selected = (v0.B_2) this.third;
                    selected.getClass();
                    tracker.f = selected;
                }
                if (((v0.B_2) tracker.d) == null) {
                    tracker.d = H3.d_2.e(host, (I_2) tracker.b, (v0.B_2) tracker.e, (J_2) tracker.a);
                }
                tracker.o(host.m());
                return;
            }
            case 10: {
                AudioTrack audioTrack = (AudioTrack) this.first;
                Handler handler = (Handler) this.second;
                b0.n_2 listener = (b0.n_2) this.third;
                // The finally block runs even when flush or release throws, so the listener post
                // and the counter decrement are never skipped.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // The listener is posted only while the handler's looper thread is still
                    // alive.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new B0.c_2(17, listener));
                    }
                    synchronized (h0.z_2.r) {
                        // The count in h0.z_2.t drops by one under the lock on h0.z_2.r, and the
                        // executor in s is shut down and cleared only when the count reaches 0.
                        // Example: a count of 2 becomes 1 and the executor stays; a count of 1
                        // becomes 0 and the executor is shut down.
                        int remaining = h0.z_2.t - 1;
                        h0.z_2.t = remaining;
                        if (remaining == 0) {
                            ExecutorService executorService = h0.z_2.s;
                            executorService.getClass();
                            executorService.shutdown();
                            h0.z_2.s = null;
                        }
                    }
                }
                return;
            }
            default: {
                // target.c is set to third on every run; the value from entry.m() is put into the
                // registry map under entry.d(), with node.v set to true, only when it is non-null,
                // and node.i() runs in both cases.
                G_2 holder = ((r0.f_2) this.first).c;
                String str2 = (String) this.third;
                r0.p target = (r0.p) holder.a;
                target.c = str2;
                r0.e_2 entry = (r0.e_2) this.second;
                r0.G_2 value = entry.m();
                r0.r_2 node = target.d;
                if (value != null) {
                    r0.m_2 parent = node.d;
                    int id = entry.d();
                    r0.y_2 registry = parent.i;
                    Integer key = Integer.valueOf(id);
                    registry.c.put(key, value);
                    node.v = true;
                }
                node.i();
                return;
            }
        }
    }
}
