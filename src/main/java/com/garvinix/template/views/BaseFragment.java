/*
 * Fragment counterpart of the base activity: onCreate builds a FragmentHandler over the host
 * activity's fragment manager and runs configureModel, and configureView runs later with the
 * created view, so a subclass sets up its model before any of its views exist. Each resume sets
 * the host's title from getTitle and, like the activity, sends the user to the splash screen when
 * the stored status flag is true; each pause runs an AppStatus task. add and replace route
 * fragment swaps through the shared handler.
 */
package com.garvinix.template.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garvinix.template.AppStatus;
import com.garvinix.template.Preferences;
import com.garvinix.template.utils.AppUtils;
import com.garvinix.template.views.splash.SplashActivity;
import com.google.android.gms.ads.AdRequest;

import java.util.Map;

public abstract class BaseFragment extends Fragment {

    private FragmentHandler fragmentHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs an attached host activity; the handler is created here, so add and replace work
        // from onCreate onward.
        fragmentHandler = new FragmentHandler(getActivity().getSupportFragmentManager());
        super.onCreate(savedInstanceState);
        configureModel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configureView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so coming back to this fragment after another one changed the title
        // restores this one.
        getActivity().setTitle(getTitle());
        Preferences prefs = new Preferences(getContext());
        if (prefs.getAppStatus()) {
            goToSplashView();
        }
    }

    @Override
    public void onPause() {
        new AppStatus(getContext()).execute();
        super.onPause();
    }

    public void goToSplashView() {
        Intent i = new Intent(getContext(), SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public void trackEvent(String category, Map<String, String> eventLabels) {
        AppUtils.logEvent(getContext(), category, eventLabels);
    }

    public AdRequest getAdBuilder() {
        return AppUtils.buildAdRequest(getContext());
    }

    // Methods that must be implemented by every fragment

    abstract protected void configureView(View view);

    abstract protected void configureModel();

    abstract protected String getTitle();

    // Methods to handle fragment swapping

    protected void add(BaseFragment fragment) {
        // Delegates to the handler built in onCreate, which is the precondition for calling add or
        // replace.
        fragmentHandler.add(fragment);
    }

    protected void replace(BaseFragment fragment) {
        fragmentHandler.replace(fragment);
    }
}
