/*
 * Gives the splash screen two LiveData values: a background image URL and whether to show the
 * consent popup. onViewStart starts an items fetch and a consent check as background tasks, and
 * their callbacks deliver results with postValue so they can run off the main thread. The consent
 * decision is read from Preferences. The user's answer is stored, sent on through
 * UpdateUserPreferencesTask and, when accepted, starts the ADS and ANALYTICS SDKs through
 * AppDependencies.
 */
package com.garvinix.template.views.splash;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garvinix.template.AppDependencies;
import com.garvinix.template.Preferences;
import com.garvinix.template.R;
import com.garvinix.template.SDK;
import com.garvinix.template.domain.item.Item;
import com.garvinix.template.tasks.CheckEEAUserTask;
import com.garvinix.template.tasks.FetchAppItemsTask;
import com.garvinix.template.tasks.TaskResponse;
import com.garvinix.template.tasks.UpdateUserPreferencesTask;
import com.garvinix.template.views.BaseViewModel;

import java.util.List;
import java.util.Random;

public class SplashViewModel extends BaseViewModel implements BaseViewModel.InterfaceViewModel {

    private MutableLiveData<Boolean> showUserConsentPopupLiveData = new MutableLiveData<>();
    private MutableLiveData<String> imageLiveData = new MutableLiveData<>();
    private Context context;

    public SplashViewModel(Context context) {
        this.context = context;
    }

    public LiveData<String> getImage() {
        return imageLiveData;
    }

    public LiveData<Boolean> getShowUserConsentPopup() {
        return showUserConsentPopupLiveData;
    }

    @Override
    public void onViewStart() {
        fetchData();
        showUserConsent();
    }

    @Override
    public void onViewResume() {
    }

    private void fetchData() {
        new FetchAppItemsTask(context, context.getString(R.string.app_uniq), new TaskResponse() {
            @Override
            public void ok(Object objects) {
                List<Item> backgrounds = castList(objects, Item.class);
                // Picks a random item's icon. An empty list leaves the background empty, since
                // nextInt needs a positive bound.
                if (backgrounds.size() > 0) {
                    imageLiveData.postValue(backgrounds.get(new Random().nextInt(backgrounds.size())).icon);
                }
            }

            @Override
            public void ko() {
            }
        }).execute();
    }

    public void showUserConsent() {
        Preferences prefs = new Preferences(context);
        // We need to know if is necessary ask the user
        new CheckEEAUserTask(context, new TaskResponse() {
            @Override
            public void ok(Object objects) {
                // The stored popup flag decides only when this is not the first launch and consent
                // was previously given; otherwise the popup is always requested.
                if (!prefs.getAppFirstTimeOpened() && prefs.getUserAgreeConsent()) {
                    showUserConsentPopupLiveData.postValue(prefs.getShowConsentPopupToUser());
                } else {
                    // Clearing the first-launch flag means the next successful check can fall
                    // through to the stored flag.
                    prefs.setAppFirstTimeOpened(false);
                    showUserConsentPopupLiveData.postValue(true);
                }
            }

            @Override
            public void ko() {
                // If the service is failed is not important
                showUserConsentPopupLiveData.postValue(prefs.getShowConsentPopupToUser());
            }
        }).execute();
    }

    public void userUpdateConsentPreference(boolean canServe) {
        Preferences prefs = new Preferences(context);
        // Cleared for both answers, so a later failed check posts false and the popup is not
        // shown.
        prefs.setShowConsentPopupToUser(false);
        updateUserPreferences(canServe);
        if (canServe) {
            // A refusal starts neither SDK here.
            AppDependencies.init(context).start(SDK.ADS).start(SDK.ANALYTICS);
        }
    }

    private void updateUserPreferences(boolean canServe) {
        // No response handler is given, so the result of this update is never observed.
        new UpdateUserPreferencesTask(context, 3, canServe, null).execute();
    }

}
