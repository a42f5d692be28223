/*
 * Sends a prayer request to the prayer API. A click on send trims the text and rejects an empty
 * one with a toast; otherwise it starts AddPost. AddPost shows a progress dialog and builds a form
 * from the install id, the text, and the Facebook id, name and picture cached in preferences. It
 * posts the form to the add_post endpoint off the main thread. On success the fragment pops the
 * back stack. On any failure it stays open with the text kept, so the user can send again.
 */
package veldedor.app.msiaprayertimes.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import veldedor.app.msiaprayertimes.R;
import veldedor.app.msiaprayertimes.common.OpenUDID_Manager;

import static veldedor.app.msiaprayertimes.constant.Constant.PRAY_API_HOST;
import static veldedor.app.msiaprayertimes.constant.Constant.PRAY_APP_NAME;
import static veldedor.app.msiaprayertimes.constant.Constant.PREFS;
import static veldedor.app.msiaprayertimes.constant.Constant.TAG;

/**
 * Writes a prayer request as the logged-in Facebook user and goes back to the feed once it is
 * sent.
 */
public class WriteFragment extends Fragment {
    private EditText postText;
    private Button sendBtn;
    /**
     * Read when the post is built, so the Facebook values cached at send time are the ones that go
     * out.
     */
    private SharedPreferences prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.write_fragment, container, false);
        prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        postText = (EditText) rootView.findViewById(R.id.write_text);
        sendBtn = (Button) rootView.findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that text made only of spaces or newlines counts as empty and is not
                // sent.
                String content = postText.getText().toString().trim();
                if (content.isEmpty()) {
                    Toast.makeText(getActivity(), "Please write your prayer request first", Toast.LENGTH_SHORT).show();
                } else {
                    // A new task is made for each send, because an AsyncTask instance can be
                    // executed only once.
                    new AddPost(content).execute();
                }
            }
        });
        return rootView;
    }

    public class AddPost extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog pd;
        private String content;

        public AddPost(String content) {
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(getActivity(), null, "Sending...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // sync may read and write preferences, so it runs here off the main thread, and it
            // makes sure the id is set before it is read just below.
            OpenUDID_Manager.sync(getActivity());
            RequestBody formBody = new FormEncodingBuilder()
                    .add("device_id", OpenUDID_Manager.getOpenUDID())
                    .add("post_content", content)
                    .add("fb_id", prefs.getString("fb_id", ""))
                    .add("fb_user_name", prefs.getString("fb_name", ""))
                    .add("fb_profile_picture_url", prefs.getString("fb_picture", ""))
                    .add("region", "my")
                    .add("app_name", PRAY_APP_NAME)
                    .build();
            Request request = new Request.Builder()
                    .url(PRAY_API_HOST + "/add_post")
                    .post(formBody)
                    .build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                // Any HTTP status outside 200 to 299 counts as a failed send; the response body is
                // not read.
                return response.isSuccessful();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                // A network error is logged and reaches onPostExecute as a failed send, like a bad
                // status.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // onPostExecute runs on the main thread, where the dialog can be closed and the back
            // stack changed.
            pd.dismiss();
            if (sent) {
                getFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(), "Sending failed, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
