/*
 * Both buttons share one path: sendCredentials checks the fields, shows the progress dialog and
 * builds a ServerRequest with this activity as listener. The server answers through onSuccess or
 * onError, each of which dismisses that dialog first. onSuccess accepts only a reply that both
 * passes the helper's success check and has a data object; anything else, including a body that is
 * not JSON, is handed to onError so the user always sees a message.
 */
package global.trackster.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import app.callback.ResponseListener;
import app.model.DeviceRecord;
import app.request.ServerRequest;
import app.scan.CommonUtils;
import storage.prefs.cache.core.PreferenceCache;

import global.trackster.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in (request id 1) or up (request id 2) with e-mail and password. A successful
 * reply's data is stored as the "user_bean" record, whose name is the bearer token of later
 * requests, and the main screen opens in a fresh task.
 */
public class ActivitySignUpOrSignIn extends AppCompatActivity implements ResponseListener {
    EditText editEmail;
    EditText editPassword;
    CommonUtils helper;

    private void sendCredentials(int requestId, String url) {
        // The e-mail is trimmed but the password is sent exactly as typed, spaces included.
        String email = editEmail.getText().toString().trim();
        String password = editPassword.getText().toString();
        // The checks run before the dialog is shown, so an early return leaves no dialog to
        // dismiss.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtils.isValidEmail(email)) {
            Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        helper.showProgressDialog();
        // The object itself is not kept; this activity is passed as the listener for its answer.
        new ServerRequest(this, requestId, null, params, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_or_sign_in_mobile);
        helper = new CommonUtils(this);
        // Prepared once here so that sendCredentials and the response handlers can show and
        // dismiss it.
        helper.prepareProgressDialog();
        editEmail = findViewById(R.id.editEmail);
        editPassword = findViewById(R.id.editPassword);
        Button btnSignIn = findViewById(R.id.btnSignIn);
        Button btnSignUp = findViewById(R.id.btnSignUp);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCredentials(1, "https://dash.service.example/api/app/v2/user/signin");
            }
        });
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCredentials(2, "https://dash.service.example/api/app/v2/user/signup");
            }
        });
    }

    @Override
    public void onSuccess(int id, String response) {
        helper.dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (helper.isSuccessResponse(response) && jsonObject.has("data")) {
                // Only the data object is mapped into the stored record; the rest of the reply is
                // discarded.
                DeviceRecord record = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), DeviceRecord.class);
                PreferenceCache.getInstance().putObject("user_bean", record);
                Intent intent = new Intent(this, MainActivity.class);
                // Clearing the task removes this screen, so Back from the main screen does not
                // return to sign-in.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                onError(id, response);
            }
        } catch (JSONException e) {
            // Malformed JSON is reported like a server error; onError then shows the raw body.
            onError(id, response);
        }
    }

    @Override
    public void onError(int id, String response) {
        // Also reached when onSuccess falls through here, after it has already dismissed the
        // dialog.
        helper.dismissProgressDialog();
        // The server's error body carries the text to show in "error_message"; anything else is shown as it came.
        String message = response;
        try {
            message = new JSONObject(response).getString("error_message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
