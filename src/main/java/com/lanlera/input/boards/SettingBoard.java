/*
 * Binds the settings board's three controls each time BoardMgr opens it. One button closes the
 * keyboard and opens MainActivity with tab_position 1. A switch stores the useLocalAlbum
 * preference, and a text view calls IMEHelper.requestAsDefault. open and close do nothing.
 */
package com.lanlera.input.boards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.lanlera.input.R;
import com.lanlera.input.app.App;
import com.lanlera.input.base.EventTrack;
import com.lanlera.input.main.MainActivity;
import com.lanlera.input.softkeyboard.managers.InputEngine;
import com.lanlera.input.utils.IMEHelper;

public class SettingBoard implements IBoard {
    private Context mContext = App.current;
    private SwitchCompat mSwitchCompat;

    public SettingBoard(View contentView) {
        contentView.findViewById(R.id.tv_go_album).setOnClickListener(v->{
            // Closing comes first, so the keyboard is dismissed before MainActivity starts.
            InputEngine.getInstance().getIMS().handleClose();
            EventTrack.INSTANCE.onEvent(mContext,EventTrack.KEYBOARD_SETTING_ABLUM);
            Intent intent = new Intent(mContext, MainActivity.class);
            // NEW_TASK allows the start from a non-Activity context; CLEAR_TASK replaces
            // MainActivity's existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("tab_position",1);
            mContext.startActivity(intent);
        });
        mSwitchCompat = contentView.findViewById(R.id.ic_switch);
        // The board view is reused, so the last board's listener is removed before the stored
        // value is set; only a user's toggle reaches the listener.
        mSwitchCompat.setOnCheckedChangeListener(null);
        // Defaults to true when the preference was never written, so the switch starts on.
        mSwitchCompat.setChecked(App.current.sp.getBoolean("useLocalAlbum",true));
        mSwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // apply() writes to disk asynchronously, while the in-memory preferences hold the new
            // value at once.
            App.current.sp.edit().putBoolean("useLocalAlbum",isChecked).apply();
            if (isChecked) {
                EventTrack.INSTANCE.onEvent(mContext, EventTrack.KEYBOARD_SETTING_LOCALFIRST);
            } else {
                EventTrack.INSTANCE.onEvent(mContext, EventTrack.KEYBOARD_SETTING_NETFIRST);
            }
        });
        View mSwitchTv = contentView.findViewById(R.id.tv_switch);
        mSwitchTv.setOnClickListener(v -> {
            IMEHelper.INSTANCE.requestAsDefault();
        });
    }

    @Override
    public void open(Bundle bundle) {

    }

    @Override
    public void close() {

    }
}
