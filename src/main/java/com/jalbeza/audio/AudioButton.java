/*
 * Draws the player's play control as a coloured text button: green with the play label, orange
 * with the pause label, and a whole-view rotation while a track starts. The constructor sets white
 * text and the play look, so a new button starts without spinning. showPause leaves a running spin
 * alone; only showPlay and stopSpin end it.
 */
package com.jalbeza.audio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import com.jalbeza.bible.R;

/** The play button: play, pause, and a spin while the track starts (placeholder look). */
public class AudioButton extends Button {

    public AudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        showPlay();
    }

    public void showPlay() {
        stopSpin();
        setText(R.string.play);
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    public void showPause() {
        setText(R.string.pause);
        setBackgroundColor(Color.rgb(0xE6, 0x51, 0x00));
    }

    public void startSpin() {
        startAnimation(spin());
    }

    public void stopSpin() {
        clearAnimation();
    }

    /**
     * Package-visible and static so DownloadButton reuses it; turns the view about its own centre
     * once a second and repeats until clearAnimation.
     */
    static Animation spin() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        return rotate;
    }
}
