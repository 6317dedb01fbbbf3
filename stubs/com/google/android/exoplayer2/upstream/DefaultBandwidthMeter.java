// Stand-in for ExoPlayer 2: the default bandwidth meter (no transfers happen here).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
