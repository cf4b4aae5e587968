/*
 * Shows the note type screen and sets up the pen cache for the current account's user id each time
 * it is created.
 */
package com.zendeza.zytnote.activity;

import app.account.AccountManager;

import android.os.Bundle;

import com.zendeza.lib.pen.cache.PenCacheManager;
import com.zendeza.zytnote.R;
import com.zendeza.zytnote.ToolbarActivity;

public class NoteTypeActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_type);
        PenCacheManager.getInstance().init(this,AccountManager.INSTANCE.getUid());
    }
}
