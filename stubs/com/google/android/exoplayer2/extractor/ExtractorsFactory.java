// Stand-in for ExoPlayer 2: makes the container format parsers.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
