package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/**
 * Stand-in for com.budiyev.android.codescanner.DecodeCallback (see CodeScanner).
 */
public interface DecodeCallback {
    void onDecoded(Result result);
}
