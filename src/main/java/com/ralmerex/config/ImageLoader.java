package com.ralmerex.config;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.example.online.MyApplication;

/**
 * Loads a picture from the network into an ImageView through the app's request queue.
 */
public class ImageLoader {
    /**
     * width and height bound the decoded size; 0 leaves that side unbounded.
     */
    public static void load(String url, int width, int height, final ImageView view) {
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        }, width, height, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.log("image>>>" + error);
            }
        });
        MyApplication.getRequestQueue().add(request);
    }
}
