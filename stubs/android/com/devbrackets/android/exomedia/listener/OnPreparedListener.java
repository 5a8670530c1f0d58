// Stand-in for exomedia 4 (com.devbrackets.android.exomedia), written for this project.
package com.devbrackets.android.exomedia.listener;

/** Told when the video given to VideoView.setVideoURI is ready to play. */
public interface OnPreparedListener {
    void onPrepared();
}
