/*
 * Image button whose icon reflects a numbered display mode. The constructor loads four drawables
 * and shows mode 4, and applyMode maps mode 0 to the original icon, 1 to the fit-screen icon, 2 to
 * the full-screen icon and 3 to the crop icon. Mode 4 is treated as mode 0. Callers own the mode
 * number; the button stores only drawables and keeps no mode of its own.
 */
package com.ralravik.xyzplayer.playercontrolview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.ralravik.xyzplayer.R;

public class StretchingButton extends AppCompatImageButton
{

    /**
     * stretchDrawable holds the full-screen resource, scaleDrawable the fit-screen one,
     * originalDrawable the original one and zoomDrawable the crop one.
     */
    private Drawable stretchDrawable, scaleDrawable, originalDrawable, zoomDrawable;

    public StretchingButton(Context context) {
        this(context, null);
    }

    public StretchingButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageButtonStyle);
    }

    public StretchingButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        if (isInEditMode())
        {
            // In the layout editor only the crop icon is set and all four drawables stay null.
            setImageResource(R.drawable.ic_crop_white_36dp);
            return;
        }

        stretchDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_full_screen);
        scaleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fitscreen);
        originalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_original);
        zoomDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_crop_white_36dp);

        // Mode 4 maps to mode 0, so the button starts with the original icon.
        applyMode(4);
    }

    public void applyMode(int mode)
    {
        // mode 4 shows the same icon as mode 0
        mode = (mode == 4) ? 0 : mode;

        // Values outside 0 to 4 match no branch and leave the current icon as it is; for example,
        // applyMode(7) changes nothing.
        if(mode == 0)
            setImageDrawable(originalDrawable);
        else if(mode == 1)
            setImageDrawable(scaleDrawable);
        else if(mode == 2)
            setImageDrawable(stretchDrawable);
        else if(mode == 3)
            setImageDrawable(zoomDrawable);

    }

    public Drawable getOriginalDrawable()
    {
        return originalDrawable;
    }

    public Drawable getScaleDrawable()
    {
        return scaleDrawable;
    }

    public Drawable getStretchDrawable()
    {
        return stretchDrawable;
    }

    public Drawable getZoomDrawable()
    {
        return zoomDrawable;
    }

    /**
     * The setters only replace the stored drawable; the visible icon updates on the next applyMode
     * call that selects that mode.
     */
    public void setOriginalDrawable(Drawable originalDrawable)
    {
        this.originalDrawable = originalDrawable;
    }

    public void setScaleDrawable(Drawable scaleDrawable)
    {
        this.scaleDrawable = scaleDrawable;
    }

    public void setStretchDrawable(Drawable stretchDrawable)
    {
        this.stretchDrawable = stretchDrawable;
    }

    public void setZoomDrawable(Drawable zoomDrawable)
    {
        this.zoomDrawable = zoomDrawable;
    }
}
