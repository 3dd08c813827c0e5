/*
 * Stand-in for Vitamio's MediaController: Android's stock MediaController with the file name shown
 * above its buttons. Its MediaPlayerControl is Android's, so one controller type serves both the
 * Vitamio and the platform VideoView.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MediaController extends android.widget.MediaController {

    private String fileName = "";

    public MediaController(Context context) {
        super(context);
    }

    public void setFileName(String name) {
        fileName = name;
    }

    /** Android's controller always seeks while the bar is dragged. */
    public void setInstantSeeking(boolean seekWhenDragging) {
    }

    @Override
    protected View makeControllerView() {
        // Android's setAnchorView builds this view, so a name set after that is not shown until
        // the anchor is set again.
        View root = super.makeControllerView();
        TextView name = new TextView(getContext());
        name.setText(fileName);
        ((ViewGroup) root).addView(name, 0);
        return root;
    }
}
