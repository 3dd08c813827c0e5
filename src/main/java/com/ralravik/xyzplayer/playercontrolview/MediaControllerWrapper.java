/*
 * Makes a PlayerControlView usable wherever a Vitamio MediaController is expected, so player code
 * calling controller methods drives the custom control view. Anchoring attaches the control view
 * to a ViewGroup, and hide is skipped while the control view's keepShowing flag is set.
 */
package com.ralravik.xyzplayer.playercontrolview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.vov.vitamio.widget.MediaController;

/**
 * Forwards each MediaController call to a PlayerControlView.
 */
public class MediaControllerWrapper extends MediaController
{

    private final PlayerControlView controlView;

    public MediaControllerWrapper(Context context)
    {
        // Creates a new control view from the context and delegates to the other constructor.
        this(new PlayerControlView(context));
    }

    public MediaControllerWrapper(PlayerControlView playerControlView)
    {
        // The superclass gets the control view's context, so both objects share one.
        super(playerControlView.getContext());
        this.controlView = playerControlView;
    }

    @Override
    public void show(int timeout)
    {
        controlView.showWithTimeout(timeout, null);
    }

    public void a(View root)
    {
        // no op
    }

    @Override
    public boolean isShowing()
    {
        return controlView.isShowing();
    }

    @Override
    public void hide()
    {
        // While keepShowing is set, hide requests from the player are ignored.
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
            root = root.getRootView();
        }
        // The controls are attached to the ViewGroup found by the loop.
        controlView.attachTo((ViewGroup) root);
    }

    @Override
    public void setEnabled(boolean isEnabled)
    {
        controlView.setEnabled(isEnabled);
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player)
    {
        controlView.setPlayer(player);
    }

    @Override
    public void show()
    {
        controlView.show();
    }

}
