// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter: MediaPlayer reads the media itself, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
