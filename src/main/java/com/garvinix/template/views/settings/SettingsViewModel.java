/*
 * Exposes the current push-notification state as LiveData and passes the settings screen's actions
 * through to AppUtils with the stored context. The state is read once on onViewStart, and changing
 * it does not publish a new value.
 */
package com.garvinix.template.views.settings;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.views.BaseViewModel;

/**
 * Holds the push subscription state of the settings screen and runs its actions.
 */
public class SettingsViewModel extends BaseViewModel implements BaseViewModel.InterfaceViewModel {

    private Context context;
    private MutableLiveData<Boolean> notificationsLiveData = new MutableLiveData<>();

    public SettingsViewModel(Context context) {
        this.context = context;
    }

    public LiveData<Boolean> getNotificationsStatus() {
        return notificationsLiveData;
    }

    @Override
    public void onViewStart() {
        // postValue may be called off the main thread, and observers receive the value later on
        // the main thread.
        notificationsLiveData.postValue(AppUtils.isPushNotificationOn());
    }

    @Override
    public void onViewResume() {}

    /**
     * The LiveData is left as it was, so observers see the new state only after the next
     * onViewStart.
     */
    public void updateNotifications(boolean enabled) {
        if (enabled) {
            AppUtils.turnOnPushNotifications();
        } else {
            AppUtils.turnOffPushNotifications();
        }
    }

    public void shareApp() {
        AppUtils.shareApp(context);
    }

    public void rateApp() {
        AppUtils.rateApp(context);
    }
}
