package com.garvinix.template;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.template.domain.RemoteDataSource;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.domain.item.ItemRepository;
import com.garvinix.template.views.MainDrawerActivity;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stub.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Android would: the backend stand-in (once per test run, unless
 * api.url already names one), the manifest's Picasso provider, the device's media store, and
 * running the main looper while the app's background work goes on.
 */
public class AppHost {

    public static void start() {
        try {
            synchronized (System.class) {
                if (System.getProperty("api.url") == null) {
                    System.setProperty("api.url", new BackendStub("stubs/backend/data.tsv").start(0));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The client takes its address now, before a test points api.url at a dead one.
        Objects.requireNonNull(RemoteDataSource.service);
        Robolectric.setupContentProvider(PicassoProvider.class);
        gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The database outlives a test, as Room keeps one instance: each test starts with none liked.
        try {
            inBackground(() -> {
                AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
                return null;
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Gallery gallery;

    /** Runs the steps with the backend unreachable. */
    public static void backendDown(Runnable steps) {
        String url = System.getProperty("api.url");
        System.setProperty("api.url", "http://127.0.0.1:1");
        try {
            steps.run();
        } finally {
            System.setProperty("api.url", url);
        }
    }

    /** Stands in for the device's media store: the images saved to the gallery land in files. */
    public static class Gallery extends ContentProvider {

        public final Map<Uri, File> images = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri image = ContentUris.withAppendedId(uri, images.size() + 1);
            images.put(image, new File(getContext().getCacheDir(), "gallery" + images.size() + ".jpg"));
            return image;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(images.get(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return images.remove(uri) == null ? 0 : 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /**
     * Runs the main looper, its clock in step with real time, until the condition holds, for at
     * most ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for the given time, letting background work answer. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The shown view whose text is the given one, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the main screen and waits for the home list's three tabs. */
    public static MainDrawerActivity openHome() {
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        idleUntil(() -> home(main).getChildFragmentManager().getFragments().size() == 3);
        return main;
    }

    /** Picks a screen in the main screen's drawer. */
    public static void pick(MainDrawerActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
    }

    public static Fragment home(MainDrawerActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The cell at an adapter position of a home tab (0 recent, 1 most viewed, 2 most liked). */
    public static View tabCell(MainDrawerActivity main, int tab, int position) {
        Fragment fragment = home(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        RecyclerView grid = fragment.getView().findViewById(R.id.grid);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The ids of the user's liked items in the database. */
    public static List<String> likedIds() {
        try {
            return inBackground(() -> {
                List<String> ids = new ArrayList<>();
                for (Item item : ItemRepository.fetchUserItems(RuntimeEnvironment.getApplication())) ids.add(item._id);
                return ids;
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The item as the backend serves it now. */
    public static Item backendItem(String id) {
        try {
            for (Item item : RemoteDataSource.service.fetchItems("template").execute().body()) {
                if (item._id.equals(id)) return item;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    /** Runs a database call off the main thread, as Room asks. */
    public static <T> T inBackground(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    public static void screenshot(View view, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
