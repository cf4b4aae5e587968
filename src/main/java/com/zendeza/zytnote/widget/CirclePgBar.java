package com.zendeza.zytnote.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress ring of the video-export dialog: the same ring as the language download's.
 */
public class CirclePgBar extends DownloadLanguageCirclePgBar {
    public CirclePgBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
