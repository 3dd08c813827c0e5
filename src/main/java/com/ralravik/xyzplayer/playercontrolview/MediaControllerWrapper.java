package com.ralravik.xyzplayer.playercontrolview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import e.a.a.f_2;

/**
 * Forwards each f_2 controller call to a PlayerControlView.
 */
public class MediaControllerWrapper extends f_2
{

    private final PlayerControlView controlView;

    public MediaControllerWrapper(Context context)
    {
        this(new PlayerControlView(context));
    }

    public MediaControllerWrapper(PlayerControlView playerControlView)
    {
        super(playerControlView.getContext());
        this.controlView = playerControlView;
    }

    @Override
    public void a(int timeout)
    {
        // The timeout is passed through unchanged, with no second argument.
        controlView.showWithTimeout(timeout, null);
    }

    @Override
    public void a(View root)
    {
        // no op
    }

    @Override
    public boolean a()
    {
        return controlView.isShowing();
    }

    @Override
    public void b()
    {
        // Hiding is skipped while keepShowing is set.
        if (!controlView.keepShowing)
        {
            controlView.hide();
        }
    }

    public PlayerControlView getPlayerControlView() {
        return controlView;
    }

    @Override
    public void setAnchorView(View root)
    {
        // walk up until a ViewGroup is found to attach the controls to
        while (!(root instanceof ViewGroup))
        {
            // A detached non-ViewGroup view is its own root view, so root must have a ViewGroup at
            // or above it for this loop to end.
            root = root.getRootView();
        }
        controlView.attachTo((ViewGroup) root);
    }

    @Override
    public void setEnabled(boolean isEnabled)
    {
        controlView.setEnabled(isEnabled);
    }

    @Override
    public void setMediaPlayer(f_2.f_3 player)
    {
        controlView.setPlayer(player);
    }

    @Override
    public void show()
    {
        controlView.show();
    }

}
