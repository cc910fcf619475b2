package com.garvinix.template.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ImageUtils {

    public interface OnBitmapListener {
        void onBitmapReady(Bitmap bitmap);
        void onBitmapFailed();
    }

    /**
     * Picasso holds its targets weakly, so each one stays here until it has answered.
     */
    private static final Set<Target> targets = new HashSet<>();

    /**
     * Loads the image at url; the listener is called on the main thread.
     */
    public static void urlImage(String url, OnBitmapListener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                listener.onBitmapReady(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.remove(this);
                listener.onBitmapFailed();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        targets.add(target);
        Picasso.get().load(url).into(target);
    }

    /**
     * Writes the bitmap as a PNG under name in the app's private files.
     */
    public static void outputImage(Activity activity, Bitmap bitmap, String name) {
        try (FileOutputStream out = activity.openFileOutput(name, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {}
    }
}
