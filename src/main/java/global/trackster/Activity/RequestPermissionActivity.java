/*
 * Keeps the user out of MainActivity until permissions and location settings are in place. A
 * button press checks Bluetooth permissions and then asks for fine location. If that is granted,
 * Play Services checks the device's location settings against a high-accuracy request. When the
 * settings are met, or the user accepts the fix-up dialog (reported in onActivityResult),
 * MainActivity starts in a fresh task and this screen finishes. Layout and orientation differ
 * between tablets and phones.
 */
package global.trackster.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

import app.config.AppConfig;
import app.scan.CommonUtils;

import global.trackster.R;

public class RequestPermissionActivity extends AppCompatActivity {

  /**
   * Used by both requestPermissions and startResolutionForResult, so changing it affects both
   * flows at once.
   */
  public int requestCode = 1;
  Intent mainIntent;
  CommonUtils bluetoothHelper;
  @BindView(R.id.txtHeading)
  TextView txtHeading;

  private void setupHeading() {
    bluetoothHelper = new CommonUtils(this);

    // Only the tablet layout gets the styled two-color heading; on phones the layout's own text
    // stays as it is.
    if (AppConfig.isTablet(this)) {
      String htmlString = "<b><font color='" + "#F76A37" + "'>" + "<br/>Get ready to start <br> ORBI" + "</font></b>" + "<b><font color='" + "#000000" + "'>" + "TAG" + "</font></b>";
      txtHeading.setText(Html.fromHtml(htmlString));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Reached after the settings dialog launched in onFailure. RESULT_OK means the user turned on
    // the required settings, so the flow goes on exactly as in onSuccess. Any other result,
    // including a request code other than requestCode, shows the GPS error toast.
    if (requestCode == this.requestCode && resultCode == RESULT_OK) {
      mainIntent = new Intent(RequestPermissionActivity.this, MainActivity.class);
      // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a new task, so Back
      // cannot return to this screen.
      mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(mainIntent);
      finish();
    } else {
      Toast.makeText(getApplicationContext(), R.string.error_enable_gps, Toast.LENGTH_SHORT).show();
    }
  }

  @OnClick(R.id.btn_premission)
  public void onClick(View v) {
    int id = v.getId();

    switch (id) {
      case R.id.btn_premission:

        // Location permission is asked for only once Bluetooth permissions are held; otherwise the
        // user just sees the enable-Bluetooth message.
        if (CommonUtils.hasBluetoothPermissions(this)) {
          requestLocationPermission();
        } else {
          Toast.makeText(getApplicationContext(), R.string.error_enable_bluetooth, Toast.LENGTH_SHORT).show();
        }
        return;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Landscape is the default for the tablet layout; the phone branch swaps it for portrait
    // before it is applied.
    int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    if (AppConfig.isTablet(this)) {
      setContentView(R.layout.request_permission);
    } else {
      setContentView(R.layout.request_permission_mobile);
      orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
    setRequestedOrientation(orientation);
    // Binding must come after setContentView, since it looks up txtHeading in that layout, and
    // setupHeading then uses the bound field.
    ButterKnife.bind(this);

    setupHeading();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == this.requestCode) {
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        // Reached only when the single requested permission, fine location, was granted, so the
        // settings check can begin.
        checkLocationSettings();

      } else {

        Toast.makeText(getApplicationContext(), R.string.error_enable_gps, Toast.LENGTH_SHORT).show();
      }
    }
  }

  public void checkLocationSettings() {

    LocationRequest locationRequest = LocationRequest.create();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    locationRequest.setInterval(1000);
    locationRequest.setFastestInterval(1000);

    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
    builder.setAlwaysShow(true);

    SettingsClient client = LocationServices.getSettingsClient(this);
    final Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

    task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
      @Override
      public void onSuccess(LocationSettingsResponse response) {

        mainIntent = new Intent(RequestPermissionActivity.this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
      }
    });

    task.addOnFailureListener(this, new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        Toast toast;
        // A resolvable failure opens the system dialog and returns early, and its outcome comes
        // back through onActivityResult with requestCode. A plain ApiException is reported as
        // needing the internet, and any other exception is silently ignored.
        if (e instanceof ResolvableApiException) {
          // Location settings are not satisfied, but this can be fixed
          // by showing the user a dialog.
          try {
            // Show the dialog by calling startResolutionForResult(),
            // and check the result in onActivityResult().
            ResolvableApiException resolvable = (ResolvableApiException) e;
            resolvable.startResolutionForResult(RequestPermissionActivity.this, requestCode);
            return;
          } catch (IntentSender.SendIntentException sendEx) {
            // Reached only if the dialog's intent could not be sent; the toast shows the original
            // exception's message.
            toast = Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT);
          }
        } else if (e instanceof ApiException) {
          toast = Toast.makeText(getApplicationContext(), R.string.error_internet_required, Toast.LENGTH_SHORT);
        } else {
          return;
        }
        toast.show();
      }
    });

    task.addOnCompleteListener(this, new OnCompleteListener<LocationSettingsResponse>() {
      @Override
      public void onComplete(Task<LocationSettingsResponse> task) {
      }
    });
  }

  public void requestLocationPermission() {
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, this.requestCode);
  }
}
