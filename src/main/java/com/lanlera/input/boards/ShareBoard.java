/*
 * Wires the share board's single button; open and close do nothing.
 */
package com.lanlera.input.boards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlera.input.R;
import com.lanlera.input.app.App;
import com.lanlera.input.base.EventTrack;
import com.lanlera.input.main.MainActivity;
import com.lanlera.input.softkeyboard.managers.InputEngine;

public class ShareBoard implements IBoard {
    private Context mContext = App.current;

    public ShareBoard(View view) {
        View shareBtn = view.findViewById(R.id.btn_share);
        // A tap closes the keyboard, logs KEYBOARD_SHARE_TOAPP and starts MainActivity in a
        // cleared new task with start_share set to true; the keyboard closes first, so it is gone
        // before the activity appears.
        shareBtn.setOnClickListener(v -> {
            InputEngine.getInstance().getIMS().handleClose();
            EventTrack.INSTANCE.onEvent(mContext,EventTrack.KEYBOARD_SHARE_TOAPP);
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("start_share",true);
            mContext.startActivity(intent);
        });
    }

    @Override
    public void open(Bundle bundle) {

    }

    @Override
    public void close() {

    }
}
