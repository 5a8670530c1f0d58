// Stand-in for exomedia 4 (com.devbrackets.android.exomedia), written for this project.
package com.devbrackets.android.exomedia.core.video.scale;

/** How VideoView fits the picture into its bounds. FIT_XY stretches it to fill them. */
public enum ScaleType {
    FIT_XY
}
