package com.example.online;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ralmerex.config.PrefsUtils;
import com.ralmerex.model.Product;
import com.ralmerex.stub.ShopApiServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Base of the screen tests: the stub API server on a free port with api.base pointing at it,
 * alice signed in as the sign-in screen leaves the prefs, and the requests the app sends.
 */
public abstract class ShopTestSupport {
    protected ShopApiServer server;
    /** The server that answerAllWith started, if any. */
    private HttpServer fixed;
    /** "URL body" of every API request the app queued, in order (images left out). */
    protected final List<String> sent = new ArrayList<>();
    /** Requests whose answer was handed to the app (counted on the main thread). */
    private int finished;

    @Before
    public void startServer() throws Exception {
        server = ShopApiServer.start(0);
        System.setProperty("api.base", "http://127.0.0.1:" + server.port());
        signIn("tok-alice-1001", "1001", "alice");
        MyApplication.getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (!request.getUrl().contains("/api/")) {
                    return;
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    synchronized (sent) {
                        finished++;
                    }
                } else if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    try {
                        byte[] body = request.getBody();
                        synchronized (sent) {
                            sent.add(request.getUrl() + (body == null ? "" : " " + new String(body, "UTF-8")));
                        }
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
    }

    @After
    public void stopServer() {
        // A popup left open follows its anchor's layout into the next test's setup, where no app is.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) popup.dismiss();
        MyApplication.getRequestQueue().stop();
        server.stop();
        if (fixed != null) fixed.stop(0);
        System.clearProperty("api.base");
    }

    /** From now on every API request gets this JSON answer, from a second server. */
    protected void answerAllWith(String json) throws IOException {
        answerAllWith(json, new CountDownLatch(0));
    }

    /** As answerAllWith(json), but each answer waits until hold is counted down. */
    protected void answerAllWith(String json, final CountDownLatch hold) throws IOException {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", exchange -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        System.setProperty("api.base", "http://127.0.0.1:" + fixed.getAddress().getPort());
    }

    protected static void signIn(String token, String userId, String userName) {
        PrefsUtils.setToken(token);
        PrefsUtils.putString("userId", userId);
        PrefsUtils.setUserName(userName);
        PrefsUtils.setLogin(true);
    }

    /** Runs the main looper until condition holds (Volley answers arrive there), or fails. */
    protected static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits until n requests were sent and all of their answers were handled. */
    protected void idleUntilAnswered(final int n) throws Exception {
        idleUntil(n + " requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (sent) {
                    return sent.size() >= n && finished == sent.size();
                }
            }
        });
    }

    protected int sentCount() {
        synchronized (sent) {
            return sent.size();
        }
    }

    /** The last request sent to a URL containing path. */
    protected String lastSent(String path) {
        synchronized (sent) {
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (sent.get(i).contains(path)) {
                    return sent.get(i);
                }
            }
        }
        fail("nothing sent to " + path);
        return null;
    }

    /** The texts of the shown TextViews under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The rows a list's adapter holds. */
    protected static <T> List<T> rows(RecyclerView list) {
        return ReflectionHelpers.getField(list.getAdapter(), "data");
    }

    /** The names of the products a list holds. */
    protected static List<String> productNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object product : rows(list)) {
            names.add(((Product) product).getProductName());
        }
        return names;
    }
}
