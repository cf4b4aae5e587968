// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory: MediaPlayer opens the media's Uri itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
