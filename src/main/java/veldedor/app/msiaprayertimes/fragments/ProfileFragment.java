/*
 * Shows the Facebook user's name and picture as stored in the "SolatPrefs" preferences. It
 * replaces its child container with a LoginFragment when there is no access token, both at
 * creation and when the tracker later reports a null token. A new tracker is made for each view
 * and stopped in onDestroyView.
 */
package veldedor.app.msiaprayertimes.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.squareup.picasso.Picasso;

import veldedor.app.msiaprayertimes.R;

public class ProfileFragment extends Fragment{
    private View rootView;
    private ImageView profileImage;
    private TextView fbName;
    private AccessTokenTracker accessTokenTracker;
    private Button writeBtn;
    private SharedPreferences prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // commit only schedules the transaction, so the profile view inflated below is still built
        // and returned, and the LoginFragment is placed into its container afterwards.
        if(!isLoggedIn()){
            goLoginPage();
        }

        prefs = getActivity().getSharedPreferences("SolatPrefs", Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.profile_fragment,container,false);
        profileImage = (ImageView)rootView.findViewById(R.id.profile_image);
        fbName = (TextView)rootView.findViewById(R.id.fb_name);
        // Both values are null when they were never stored. The picture then falls back to the
        // default drawable, and setText(null) leaves the name empty.
        String fb_picture = prefs.getString("fb_picture", null);
        String name = prefs.getString("fb_name", null);

        if(fb_picture != null){
            Picasso.with(getActivity()).load(fb_picture).placeholder(R.drawable.profile).into(profileImage);
        }else{
            profileImage.setImageResource(R.drawable.profile);
        }
        fbName.setText(name);

        // The Facebook AccessTokenTracker begins tracking as soon as it is constructed, so no
        // separate start call is needed.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                updateWithToken(newAccessToken);
            }
        };
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view starts its own tracker, which stops with the view.
        accessTokenTracker.stopTracking();
    }

    private void updateWithToken(AccessToken currentAccessToken) {
        // Only a logout, that is a null token, changes the screen. A new or refreshed token leaves
        // the profile as it is.
        if(currentAccessToken==null){
            goLoginPage();
        }
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }
    public void goLoginPage(){
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        LoginFragment loginFragment = new LoginFragment();
        transaction.replace(R.id.fragment_container, loginFragment);
        // The swap is not added to the back stack, so pressing back does not undo it.
        transaction.commit();
    }
}
