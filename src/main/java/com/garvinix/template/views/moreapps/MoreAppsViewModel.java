/*
 * Fetches the other-apps list in a background task and publishes either the list or a failure flag
 * through LiveData for a view to observe. onViewStart and userRequestsRetry run the same fetch.
 * Unlike the list screen's loader, a failed fetch here raises the error flag instead of posting an
 * empty list.
 */
package com.garvinix.template.views.moreapps;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garvinix.template.domain.app.App;
import com.garvinix.template.tasks.FetchMoreAppsTask;
import com.garvinix.template.tasks.TaskResponse;
import com.garvinix.template.views.BaseViewModel;

import java.util.List;

public class MoreAppsViewModel extends BaseViewModel implements BaseViewModel.InterfaceViewModel {

    private Context context;
    private String app;
    private String category;
    private String language;

    private MutableLiveData<List<App>> appsLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> errorLiveData = new MutableLiveData<>();

    public MoreAppsViewModel(Context context, String app, String category, String language) {
        this.context = context;
        this.app = app;
        this.category = category;
        this.language = language;
    }

    public LiveData<List<App>> getMoreAppsList() {
        return appsLiveData;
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
        // Cleared before each fetch so a retry starts without a stale error; an observer that
        // reacts only to true ignores this value.
        errorLiveData.postValue(false);

        new FetchMoreAppsTask(context, app, category, language, new TaskResponse() {
            @Override
            public void ok(Object result) {
                appsLiveData.postValue(castList(result, App.class));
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
