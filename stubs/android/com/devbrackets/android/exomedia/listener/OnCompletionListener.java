// Stand-in for exomedia 4 (com.devbrackets.android.exomedia), written for this project.
package com.devbrackets.android.exomedia.listener;

/** Told when the video has played to its end (and repeat is off). */
public interface OnCompletionListener {
    void onCompletion();
}
