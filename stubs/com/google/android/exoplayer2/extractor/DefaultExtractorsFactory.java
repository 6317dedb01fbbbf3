// Stand-in for ExoPlayer 2: the default container parsers (nothing is parsed here).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
