// Stand-in for exomedia 4 (com.devbrackets.android.exomedia), written for this project:
// a frame that hands playback on to the platform's android.widget.VideoView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView player;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    /** 0 is off; any other mode plays the same video again. */
    private int repeatMode;
    private boolean measureBasedOnAspectRatio = true;
    private ScaleType scaleType;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The platform view keeps the video's aspect ratio; otherwise the surface takes the
                // whole frame and the picture is stretched to it.
                if (measureBasedOnAspectRatio && scaleType != ScaleType.FIT_XY) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
                }
            }
        };
        player.setOnPreparedListener(mp -> {
            if (onPreparedListener != null) onPreparedListener.onPrepared();
        });
        player.setOnCompletionListener(mp -> {
            if (repeatMode != 0) {
                player.start();
            } else if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
        measureBasedOnAspectRatio = enabled;
        player.requestLayout();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        player.requestLayout();
    }

    /** The playback controls over the video: this stand-in shows none, so null. */
    public View getVideoControlsCore() {
        return null;
    }

    /** Starts preparing the video; the OnPreparedListener is told when it can start. */
    public void setVideoURI(Uri uri) {
        player.setVideoURI(uri);
    }

    public void start() {
        player.start();
    }
}
