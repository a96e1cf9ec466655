package com.jalbeza.audio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalbeza.bible.R;

/**
 * The download button: download, the progress in percent, done (a tap then deletes the file), and
 * a spin while the download starts (placeholder look).
 */
public class DownloadButton extends Button {

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        reset();
    }

    public void reset() {
        clearAnimation();
        setText(R.string.download);
        setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void startDownload() {
        setDownloadProgress(0);
    }

    public void setDownloadProgress(int percent) {
        clearAnimation();
        setText(percent + "%");
        setBackgroundColor(Color.rgb(0x45, 0x5A, 0x64));
    }

    public void setDownloadSuccess() {
        clearAnimation();
        setText(R.string.delete);
        setBackgroundColor(Color.rgb(0xB7, 0x1C, 0x1C));
    }

    public void startSpin() {
        startAnimation(AudioButton.spin());
    }
}
