// Stand-in for ExoPlayer 2: the media timeline and a window of it.
package com.google.android.exoplayer2;

public abstract class Timeline {
    public static final class Window {
    }
}
