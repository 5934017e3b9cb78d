/*
 * Opens a camera QR scanner and returns the decoded text to the calling activity in the "result"
 * extra with RESULT_OK. The camera is released in onPause and the preview is restarted in
 * onResume, and also whenever the scanner view is tapped.
 */
package global.trackster.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;

import global.trackster.R;

public class QRScanActivity extends AppCompatActivity {

  private CodeScanner mCodeScanner;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qrscan);
    CodeScannerView scannerView = findViewById(R.id.scanner_view);
    mCodeScanner = new CodeScanner(this, scannerView);
    mCodeScanner.setDecodeCallback(new DecodeCallback() {
      @Override
      public void onDecoded(final Result result) {
        // The result and finish calls are posted to the UI thread rather than made directly inside
        // the decode callback.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (result.getText() != null) {
              Intent intent = new Intent();
              intent.putExtra("result", result.getText());
              setResult(RESULT_OK, intent);

              finish();
            } else {
              // With null text the activity finishes without setting a result, so the caller gets
              // the default canceled result, and a toast is still shown.
              finish();
              Toast.makeText(QRScanActivity.this, "Unable to fetch result from QR", Toast.LENGTH_SHORT).show();
            }
          }
        });
      }
    });
    scannerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mCodeScanner.startPreview();
      }
    });
  }


  @Override
  protected void onPause() {
    // Frees the camera while the activity is not in the foreground; onResume gets it back through
    // startPreview.
    mCodeScanner.releaseResources();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mCodeScanner.startPreview();
  }
}
