package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for com.budiyev.android.codescanner.CodeScannerView (see CodeScanner): the preview
 * area. There is no camera; previewFrame is the stand-in's own way to show it a frame as the
 * camera would.
 */
public class CodeScannerView extends FrameLayout {

    private CodeScanner codeScanner;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setCodeScanner(CodeScanner scanner) {
        codeScanner = scanner;
    }

    /**
     * A camera preview frame: the first width * height bytes are its luminance (as in NV21).
     */
    public void previewFrame(byte[] data, int width, int height) {
        if (codeScanner != null) {
            codeScanner.decodeFrame(data, width, height);
        }
    }
}
