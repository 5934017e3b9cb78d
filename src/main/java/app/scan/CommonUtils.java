/*
 * Gathers app-wide helpers: shared device lists and one Volley queue, progress and alert dialogs,
 * network, permission and location checks, UTC date helpers, URL re-encoding, file export,
 * analytics events and auth headers for requests. Instances are built from either an Activity or a
 * Context. The Activity-bound methods (the progress dialogs, isActivityNetworkConnected and the
 * one-argument showMessageDialog) use the activity field, which the Context constructor leaves
 * null. The static members hold process-wide state, shared by every caller regardless of instance.
 */
package app.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.AppConfig;
import app.model.DeviceRecord;
import app.model2.BeaconItem;
import app.request.BleTrackerService;
import androidx.core.content.ContextCompat;
import storage.prefs.cache.core.PreferenceCache;

import global.trackster.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {


    /**
     * Static device lists shared across the process. The code here neither fills nor clears them.
     */
    public static ArrayList<BeaconItem> allDevices = new ArrayList<>();
    public static ArrayList<BeaconItem> nearDevices = new ArrayList<>();
    public static ArrayList<BeaconItem> farDevices = new ArrayList<>();

    /**
     * Static, yet isSuccessResponse writes it through an instance, so the last parsed response's
     * flag is visible to every caller.
     */
    public static boolean success;

    private static RequestQueue requestQueue;

    Activity activity;
    Context context;
    public ProgressDialog progressDialog;
    FirebaseAnalytics analytics;

    public CommonUtils(Activity activity) {
        this.activity=activity;
        this.context=activity;
        analytics = FirebaseAnalytics.getInstance(activity);

    }

    public CommonUtils(Context context) {
        this.context=context;
        analytics = FirebaseAnalytics.getInstance(context);

    }


    /**
     * Requires the Activity constructor. A non-cancelable dialog stays up until
     * dismissProgressDialog is called.
     */
    public void prepareProgressDialog(){
        progressDialog =new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Unlike the wait dialog, this one can be cancelled by the user.
     */
    public void prepareScanProgressDialog(){
        progressDialog =new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(activity.getString(R.string.scanning_dialog));
        progressDialog.setCancelable(true);
    }

    /**
     * The one request queue of the process, so its dispatcher threads are started only once.
     */
    public static RequestQueue getRequestQueue(Context context) {
        // Built from the application context, so the cached queue does not hold onto the caller's
        // Activity.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public void showToast(Context context,String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public int generateRandomCode (){
        Random rnd = new Random();
        // nextInt(999999) yields 0 to 999998 with no zero padding, so a code can have fewer than
        // six digits.
        return rnd.nextInt(999999);
    }

    public void showProgressDialog(){
        // Does nothing until a prepare method has created the dialog, and does not show it twice.
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    //method to dismiss progressDialog
    public void dismissProgressDialog(){
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Counts a connection still being set up as connected, unlike the static isNetworkConnected,
     * which needs an established one.
     */
    public boolean isContextNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }


    public boolean isActivityNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    public void markFirstRun() {
        PreferenceCache.getInstance().putBoolean(AppConfig.firstInstallKey,true);
    }



    public void clearUserSession(Activity context){

        // Resets the tracker service first, then drops the stored user record and the
        // linked-account database.
        BleTrackerService.reset(context);

        PreferenceCache.getInstance().remove("user_bean");
        context.getBaseContext().deleteDatabase("linkedAccountData");

    }

    public void showMessageDialog(Context context, final String alrtMsg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        TextView ok = dialog.findViewById(R.id.tvOk);
        TextView message = dialog.findViewById(R.id.tvMessage);
        message.setText(alrtMsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * All three strings are parsed with the same format in UTC. The bounds are exclusive: a date
     * equal to the start or end returns false, as does any string that fails to parse.
     */
    public static boolean isDateBetween(String firstDate,String lastDate,String date,String format) {

        Log.e("StartDate", firstDate);
        Log.e("EndDate", lastDate);
        Log.e("CompareDate", date);

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date startDateTime;
        Date endDateTime;
        Date compareDateTime;

        try {
            startDateTime = sdf.parse(firstDate);

            endDateTime = sdf.parse(lastDate);

            compareDateTime = sdf.parse(date);
        } catch (ParseException ex) {
            Log.e("Ex", ex.getMessage());
            ex.printStackTrace();
            return false;
        }

        if (compareDateTime.after(startDateTime) && compareDateTime.before(endDateTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parsed in the device's default zone. Integer division truncates toward zero, so 90 seconds
     * apart gives 1 and an end earlier than the start gives a negative count. A parse failure
     * returns 0.
     */
    public static long minutesBetween(String firstDate,String lastDate) {

        Date startDateTime;
        Date endDateTime;

        try {
            startDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(firstDate);

            endDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastDate);
        } catch (ParseException ex) {
            Log.e("Ex", ex.getMessage());
            ex.printStackTrace();
            return 0;
        }


        long milliSeconds = endDateTime.getTime() - startDateTime.getTime();
        long seconds = milliSeconds/1000;
        long minutes=seconds/60;

        Log.e("Time 1", firstDate + "========");
        Log.e("Time 2", lastDate + "========");
        Log.e("Minute Diff", minutes + "========");

        return minutes;
    }


    public static boolean hasBluetoothPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocationPermission(Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAllPermissions(Activity activity){

        // A null activity, or any one of the five permissions missing, returns false.
        boolean isAllPermissionsAvailable = false;

        if (activity != null) {
            int perm1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            int perm2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH);
            int perm3 = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN);
            int perm4 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int perm5 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (perm1 == PackageManager.PERMISSION_GRANTED && perm2 == PackageManager.PERMISSION_GRANTED && perm3 == PackageManager.PERMISSION_GRANTED &&
                    perm4 == PackageManager.PERMISSION_GRANTED && perm5 == PackageManager.PERMISSION_GRANTED)
                isAllPermissionsAvailable = true;
        }

        return isAllPermissionsAvailable;

    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProv = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean netProv = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either the GPS or the network provider being enabled counts as location on.
        return gpsProv || netProv;
    }

    public static boolean hasRequiredPermissions(Activity activity) {
        return hasAllPermissions(activity);
    }

    /**
     * Returns the URL unchanged when it is empty, on SDKs below Honeycomb, or when it consists
     * only of characters allowed in a URL. Otherwise it rebuilds the URL so that path segments and
     * query values get percent-encoded.
     */
    public static String normalizeUrl(String url) {

        try {

            if (TextUtils.isEmpty(url)) {
                return url;
            }

            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
                return url;
            }

            Pattern pattern = Pattern.compile("([A-Za-z0-9_.~:/?\\#\\[\\]@!$&'()*+,;=-]|%[0-9a-fA-F]{2})+");
            Matcher matcher = pattern.matcher(url);

            String matchedUrl = null;

            if (matcher.find()) {
                matchedUrl= matcher.group();
            }

            if (TextUtils.isEmpty(matchedUrl) || (url.length()==matchedUrl.length())) {
                Log.e("Converted", url + "====>" + url);
                return url;
            }


            Uri uri = Uri.parse(url);
            Uri.Builder newUri = new Uri.Builder()
                    .scheme(uri.getScheme())
                    .authority(uri.getAuthority());


            for (String segment : uri.getPathSegments()) {
                newUri.appendPath(segment);
            }

            // Only the first value of each query parameter is kept, and parameters are re-appended
            // in name order.
            for (String parameterName : uri.getQueryParameterNames()) {
                newUri.appendQueryParameter(parameterName, uri.getQueryParameter(parameterName));

            }

            String result=newUri.build().toString();

            // A relative URL has no scheme or authority, so the builder prefixes a slash, which is
            // removed to keep the input's form.
            if(!url.startsWith("/") && result.startsWith("/")){
                result=result.substring(1);
            }

            Log.e("Converted", url + "====>" + result);

            return result;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        // Any exception during rebuilding falls back to the original URL.
        return url;
    }


    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    public static String getAndroidId(Context context) {
        String androidId="";
        try {
            // Any exception leaves the empty string as the result.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public void writeFileToStorage(Context context,String fileName,String matter){
        try {

            // Writes under a folder named after the app at the root of external storage, creating
            // it if absent. An existing file of the same name is overwritten, and I/O errors are
            // only logged.
            File direct = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_name));

            if (!direct.exists()) {
                direct.mkdirs();
            }



            File file = new File(direct, fileName);
            try (FileWriter writer = new FileWriter(file)) {
                writer.append(matter);
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String currentUtcDateTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    public static String currentUtcTime(String format) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    public static String lastMonthUtcTime(String format) {
        Calendar cal = Calendar.getInstance();
        // Month arithmetic is done in the device's zone on the Calendar, which clamps the day, so
        // the 31st goes back to the last day of a shorter month. Formatting is in UTC.
        cal.add(Calendar.MONTH, -1);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(cal.getTime());
    }


    public static String formatCalendar(Calendar calendar, String format) {

        // Formats in the calendar's own time instant with US symbols, in the device's default zone
        // rather than UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        return simpleDateFormat.format(calendar.getTime());
    }



    public void showMessageDialog(final String alrtMsg) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        TextView ok = dialog.findViewById(R.id.tvOk);
        TextView message = dialog.findViewById(R.id.tvMessage);
        message.setText(alrtMsg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        dialog.show();
    }


    public void logEvent(String key, String value, String eventName) {

        Bundle bundleApplied = new Bundle();
        bundleApplied.putString(key, value);

        analytics.logEvent(eventName, bundleApplied);


    }

    public static void hideKeyboard(Context context, View view){


        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardFromActivity(Activity myActivity) {

        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = myActivity.getCurrentFocus();
        // Without a focused view, a fresh View stands in so a window token can still be requested.
        if (focus == null)
            focus = new View(myActivity);

        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);

    }


    public boolean isSuccessResponse(String response) {

        try {
            if (response != null)
                Log.e("SUCCESS", response);

            JSONObject jsonObject = new JSONObject(response);
            // A body without a boolean "success" field throws JSONException and yields false,
            // leaving the static flag unchanged.
            this.success = jsonObject.getBoolean("success");
            return success ;

        } catch (JSONException e) {
            e.printStackTrace();

            Log.d("===","CommonUtils successResponse exception::: " + " " + e.getMessage());
        }
        return false;

    }

    /**
     * The token is the name field of the stored "user_bean" record. Without the record or the
     * token, the map is returned empty.
     */
    public HashMap<String, String> getAuthHeaders(String endPoint) {

        String authToken = null;

        DeviceRecord userRecord = PreferenceCache.getInstance().get("user_bean", DeviceRecord.class);
        if (userRecord != null)
            authToken = userRecord.name;

        HashMap<String,String > headers = new HashMap<>();

        if (authToken == null) {
            return headers;
        }

        // Standard bearer scheme: the header value is "Bearer " followed by the token.
        headers.put("Authorization", "Bearer "+authToken);

        return headers;
    }


}
