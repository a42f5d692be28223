/*
 * Hosts the Facebook login button, then acts on the profile the SDK reports rather than on the
 * login result itself. Login results arrive through onActivityResult into the CallbackManager.
 * Once the ProfileTracker sees a non-null profile, its id, name and a 200 by 200 picture URL are
 * written to preferences. This fragment then removes itself, and its parent fragment is detached
 * and attached again so its view is rebuilt from those values. The fragment has to be a child of
 * another fragment, because showProfile uses getParentFragment.
 */
package veldedor.app.msiaprayertimes.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import veldedor.app.msiaprayertimes.R;

import static veldedor.app.msiaprayertimes.constant.Constant.PREFS;

/**
 * Facebook login inside ProfileFragment. When the SDK reports the user's profile, it is cached in
 * SolatPrefs and the profile page is shown in place of this one.
 */
public class LoginFragment extends Fragment {
    /**
     * Made anew with each view; the login button registers its callback here, and onActivityResult
     * forwards results to it.
     */
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_fragment, container, false);
        callbackManager = CallbackManager.Factory.create();

        LoginButton loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        // Ties the login to this fragment, so the login result comes back to this fragment's
        // onActivityResult.
        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The SDK loads the profile next; the tracker below takes it from there.
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getActivity(), "Login failed", Toast.LENGTH_SHORT).show();
            }
        });

        // A ProfileTracker starts tracking as soon as it is built, so profile changes are caught
        // from view creation until onDestroyView stops it.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // A null current profile, such as after a logout, is ignored.
                if (currentProfile != null) {
                    showProfile(currentProfile);
                }
            }
        };
        return rootView;
    }

    private void showProfile(Profile profile) {
        getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("fb_id", profile.getId())
                .putString("fb_name", profile.getName())
                .putString("fb_picture", profile.getProfilePictureUri(200, 200).toString())
                .commit();

        // ProfileFragment reads the cache when it makes its view, so it is made again without
        // this page.
        Fragment profilePage = getParentFragment();
        // This removal goes through the manager that holds this fragment, while the reattach below
        // goes through the parent's own manager.
        getFragmentManager().beginTransaction().remove(this).commit();
        profilePage.getFragmentManager().beginTransaction().detach(profilePage).attach(profilePage).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and the CallbackManager picks out the login's request and
        // passes it to the callback above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tracker so it no longer calls into this fragment once its view is gone; a new
        // tracker is made with the next view.
        profileTracker.stopTracking();
    }
}
