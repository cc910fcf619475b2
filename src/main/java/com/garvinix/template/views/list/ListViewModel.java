/*
 * Loads two lists for a list screen, the other-apps list and this app's items, each fetched by its
 * own background task and published through LiveData for the view to observe. onViewStart and
 * userRequestsRetry both run the same fetch. It resets the error flag and then starts both tasks
 * without waiting on either. A failed apps fetch is not an error: it posts an empty list, so the
 * screen can still show items. Only a failed items fetch raises the error flag.
 */
package com.garvinix.template.views.list;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garvinix.template.domain.app.App;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.tasks.FetchAppItemsTask;
import com.garvinix.template.tasks.FetchMoreAppsTask;
import com.garvinix.template.tasks.TaskResponse;
import com.garvinix.template.views.BaseViewModel;

import java.util.Collections;
import java.util.List;

public class ListViewModel extends BaseViewModel implements BaseViewModel.InterfaceViewModel {

    private Context context;
    private String category;
    private String language;
    private String app;

    /**
     * Set from the task callbacks with postValue, which delivers on the main thread; if several
     * values are posted before delivery, observers get only the last one.
     */
    private MutableLiveData<List<Item>> itemsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<App>> appsLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> errorLiveData = new MutableLiveData<>();

    public ListViewModel(Context context, String app, String category, String language) {
        this.context = context;
        this.category = category;
        this.language = language;
        this.app = app;
    }

    public LiveData<List<App>> getMoreAppsList() {
        return appsLiveData;
    }

    public LiveData<List<Item>> getItemsList() {
        return itemsLiveData;
    }

    public LiveData<Boolean> getError() {
        return errorLiveData;
    }

    @Override
    public void onViewStart() {
        fetchData();
    }

    @Override
    public void onViewResume() {
    }

    private void fetchData() {
        errorLiveData.postValue(false);

        new FetchMoreAppsTask(context, app, category, language, new TaskResponse() {
            @Override
            public void ok(Object result) {
                appsLiveData.postValue(castList(result, App.class));
            }

            @Override
            public void ko() {
                appsLiveData.postValue(Collections.<App> emptyList());
            }
        }).execute();

        new FetchAppItemsTask(context, app, new TaskResponse() {
            @Override
            public void ok(Object result) {
                itemsLiveData.postValue(castList(result, Item.class));
            }

            @Override
            public void ko() {
                errorLiveData.postValue(true);
            }
        }).execute();
    }

    public void userRequestsRetry() {
        fetchData();
    }
}
