package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for com.budiyev.android.codescanner.CodeScanner (budiyev code-scanner, not served, and
 * there is no camera here). While the preview runs it decodes each frame its CodeScannerView is
 * shown with zxing's MultiFormatReader and hands a found code to the DecodeCallback; as in the
 * real single scan mode, the preview then stops.
 */
public class CodeScanner {

    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        view.setCodeScanner(this);
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    void decodeFrame(byte[] data, int width, int height) {
        if (!previewActive) {
            return;
        }
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (NotFoundException e) {
            return;
        }
        previewActive = false;
        if (decodeCallback != null) {
            // This runs on the thread that called previewFrame, inside that call. The library
            // calls onDecoded from its own decoding thread instead.
            decodeCallback.onDecoded(result);
        }
    }
}
