/*
 * The command that starts the app (not part of the test suite; its name matches no test pattern):
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the shop API stand-in (ShopApiServer) on a free port, points the app at it through
 * "api.base", signs in the first user of shop-data.json as the sign-in screen would leave the prefs,
 * launches MainActivity under Robolectric and, once the home page shows the index answer, prints
 * the texts of the visible views.
 */
package com.ralmerex.stub;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.MainActivity;
import com.google.gson.JsonObject;
import com.ralmerex.config.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        JsonObject data = ShopApiServer.loadData();
        JsonObject user = data.getAsJsonArray("users").get(0).getAsJsonObject();
        String article = data.getAsJsonObject("index").getAsJsonArray("articles").get(0).getAsJsonObject()
                .get("ctitle").getAsString();
        ShopApiServer server = ShopApiServer.start(0);
        try {
            System.setProperty("api.base", "http://127.0.0.1:" + server.port());
            PrefsUtils.setToken(user.get("token").getAsString());
            PrefsUtils.putString("userId", user.get("userId").getAsString());
            PrefsUtils.setUserName(user.get("userName").getAsString());
            PrefsUtils.setLogin(true);

            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            // The home page (RecommendFragment) has rendered the index answer once the first
            // article's title shows.
            for (long deadline = System.currentTimeMillis() + 10000;
                 !String.join("\n", texts).contains(article) && System.currentTimeMillis() < deadline; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                texts.clear();
                collectTexts(root, texts);
            }
            System.out.println("Home screen of " + user.get("userName").getAsString() + " (API stand-in on port "
                    + server.port() + "):");
            for (String text : texts) {
                System.out.println("  " + text);
            }
            assertTrue("the home page did not show the index answer within 10 s", String.join("\n", texts).contains(article));
        } finally {
            server.stop();
        }
    }

    /** The non-empty texts of the shown TextViews under view, in layout order. */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
