// Stand-in for ExoPlayer 2: playback speed and pitch (never changed here).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
