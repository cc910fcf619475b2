/*
 * Holds the detail screen's data: fetchData starts a task for the user's liked items and one for
 * the app's items, and fromActivity decides which of them feeds itemsLiveData and may raise the
 * view error. The liked list is stored whatever the source, for like checks. Likes and views start
 * tasks, while share, download and wallpaper load the image and report failures through
 * bitmapErrorLiveData, which each action first resets to false. Values go out with postValue, so
 * results from background callbacks reach observers on the main thread.
 */
package com.garvinix.template.views.detail;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garvinix.template.domain.item.Item;
import com.garvinix.template.tasks.AddItemLikeTask;
import com.garvinix.template.tasks.AddItemViewTask;
import com.garvinix.template.tasks.FetchAppItemsTask;
import com.garvinix.template.tasks.FetchUserItemsTask;
import com.garvinix.template.tasks.RemoveItemLikeTask;
import com.garvinix.template.tasks.TaskResponse;
import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.utils.ImageUtils;
import com.garvinix.template.views.BaseViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DetailViewModel extends BaseViewModel implements BaseViewModel.InterfaceViewModel {

    /**
     * Source value for the user's liked items; any other value selects the app list, sorted by
     * that value.
     */
    public static final int LIKED_SOURCE = 4;

    private Context context;
    private MutableLiveData<List<Item>> itemsLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> viewErrorLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> bitmapErrorLiveData = new MutableLiveData<>();
    private String app;
    /**
     * In-memory liked items: replaced by each successful liked-items fetch and edited by addLike,
     * and read by itemIsLikedByUser.
     */
    private List<Item> itemsLikedByUser = new ArrayList<>();
    private int fromActivity;

    public DetailViewModel(Context context, String app, int fromActivity) {
        super();
        this.context = context;
        this.app = app;
        this.fromActivity = fromActivity;
    }

    public LiveData<List<Item>> getItemsList() {
        return itemsLiveData;
    }

    public LiveData<Boolean> getViewError() {
        return viewErrorLiveData;
    }

    public LiveData<Boolean> getBitmapError() {
        return bitmapErrorLiveData;
    }

    @Override
    public void onViewStart() {
        fetchData();
    }

    @Override
    public void onViewResume() {}

    private void fetchData() {

        // Cleared first, so a retry starts with no error raised.
        viewErrorLiveData.postValue(false);

        // Both tasks start on every fetch whatever the source; the source only decides whose
        // result is published.
        new FetchUserItemsTask(context, new TaskResponse() {
            @Override
            public void ok(Object response) {
                // Stored even when the app list is shown, so the like icon is right there too.
                itemsLikedByUser = castList(response, Item.class);
                if(fromActivity == LIKED_SOURCE) {
                    // Posts a copy, so addLike's edits don't change the list the pager shows.
                    itemsLiveData.postValue(new ArrayList<>(itemsLikedByUser));
                }
            }

            @Override
            public void ko() {
                if(fromActivity == LIKED_SOURCE) {
                    viewErrorLiveData.postValue(true);
                }
            }
        }).execute();

        new FetchAppItemsTask(context, app, new TaskResponse() {
            @Override
            public void ok(Object response) {
                if(fromActivity != LIKED_SOURCE) {
                    // The app list is sorted here by the source value before it is posted.
                    itemsLiveData.postValue(AppUtils.sortItems(fromActivity, castList(response, Item.class)));
                }
            }

            @Override
            public void ko() {
                if(fromActivity != LIKED_SOURCE) {
                    viewErrorLiveData.postValue(true);
                }
            }
        }).execute();
    }

    public void  addView(Item item) {
        new AddItemViewTask(context, app, item, null).execute();
    }

    public void addLike(Item item) {
        // Example: liked ids [a, b]; tapping b removes index 1 and starts a RemoveItemLikeTask,
        // while tapping c appends it and starts an AddItemLikeTask.
        if(!itemIsLikedByUser(item)) {
            itemsLikedByUser.add(item);
            new AddItemLikeTask(context, app, item, null).execute();
        } else {
            // itemIsLikedByUser just found a matching id, so the loop, which keeps the last match
            // and compares ids ignoring case, always sets a valid index.
            int removeLike = 0;
            for (int i=0; i < itemsLikedByUser.size(); i++) {
                Item comparisonItem = itemsLikedByUser.get(i);
                if(item._id.equalsIgnoreCase(comparisonItem._id)) {
                    removeLike = i;
                }
            }
            itemsLikedByUser.remove(removeLike);
            new RemoveItemLikeTask(context, item, null).execute();
        }
    }

    public void sharePhoto(String url) {
        bitmapErrorLiveData.postValue(false);
        ImageUtils.urlImage(url, new ImageUtils.OnBitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                try {
                    // Stores the bitmap in the shared image store with the current time as its
                    // title and shares the returned URI through a chooser; any exception on the
                    // way posts the error.
                    String bitmapPath = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            bitmap, Calendar.getInstance().getTime().toString(), null);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(bitmapPath));
                    context.startActivity(Intent.createChooser(intent, "Share via"));
                } catch (Exception e) {
                    bitmapErrorLiveData.postValue(true);
                }
            }
            @Override
            public void onBitmapFailed() {
                bitmapErrorLiveData.postValue(true);
            }
        });
    }

    public void downloadPhoto(String url) {
        bitmapErrorLiveData.postValue(false);
        ImageUtils.urlImage(url, new ImageUtils.OnBitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // As in share, a failed insert, returning null or throwing, posts the error.
                try {
                    if (MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            bitmap,
                            Calendar.getInstance().getTime().toString(), null) == null) {
                        bitmapErrorLiveData.postValue(true);
                    }
                } catch (Exception e) {
                    bitmapErrorLiveData.postValue(true);
                }
            }

            @Override
            public void onBitmapFailed() {
                bitmapErrorLiveData.postValue(true);
            }
        });
    }

    public void setPhotoAsWallpaper(String url) {
        bitmapErrorLiveData.postValue(false);
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        ImageUtils.urlImage(url, new ImageUtils.OnBitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                try {
                    // An exception while applying the wallpaper posts the error instead of
                    // propagating.
                    wpm.setBitmap(bitmap);
                } catch (Exception e) {
                    bitmapErrorLiveData.postValue(true);
                }
            }

            @Override
            public void onBitmapFailed() {
                bitmapErrorLiveData.postValue(true);
            }
        });
    }

    /**
     * Matches by id, ignoring case, rather than by object identity, so an Item from a fresh fetch
     * still counts as liked.
     */
    public Boolean itemIsLikedByUser(Item item) {
        for (Item likedItem : itemsLikedByUser) {
            if(item._id.equalsIgnoreCase(likedItem._id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs both fetches again; the activity shows its spinner before calling this.
     */
    public void userRequestsRetry() {
        fetchData();
    }
}
