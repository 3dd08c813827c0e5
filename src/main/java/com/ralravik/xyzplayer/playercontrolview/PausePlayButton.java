/*
 * Image button that switches between a pause icon and a play icon. Both drawables are loaded once
 * in the constructor, and updateIcon picks one from the playing state the caller passes in.
 */
package com.ralravik.xyzplayer.playercontrolview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.ralravik.xyzplayer.R;

public class PausePlayButton extends AppCompatImageButton
{
    private Drawable pauseDrawable, playDrawable;

    public PausePlayButton(Context context) {
        this(context, null);
    }

    public PausePlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageButtonStyle);
    }

    public PausePlayButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        if (isInEditMode())
        {
            // In the layout editor only a static play icon is set and both drawables stay null.
            setImageResource(R.drawable.ic_play_arrow_white_36dp);
            return;
        }

        pauseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_pause_white_36dp);
        playDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_play_arrow_white_36dp);

        // The button starts in the not-playing state, showing the play icon.
        updateIcon(false);
    }

    public void updateIcon(boolean isPlaying) {
        // Example: updateIcon(true) shows the pause icon and updateIcon(false) shows the play
        // icon.
        if (isPlaying) {
            setImageDrawable(pauseDrawable);
        } else {
            setImageDrawable(playDrawable);
        }
    }

    public Drawable getPauseDrawable() {
        return pauseDrawable;
    }

    public Drawable getPlayDrawable() {
        return playDrawable;
    }

    public void setPauseDrawable(Drawable pauseDrawable) {
        // The setters only replace the stored drawable; the visible icon changes on the next
        // updateIcon call.
        this.pauseDrawable = pauseDrawable;
    }

    public void setPlayDrawable(Drawable playDrawable) {
        this.playDrawable = playDrawable;
    }
}
