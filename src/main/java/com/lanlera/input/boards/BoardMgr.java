/*
 * Switches the input method's area between the keyboard and one tool board at a time. init must
 * run first to find both containers and create the inflater. openBoard hides the keyboard,
 * inflates each board's layout once and caches it, then binds a fresh board object to the cached
 * view on every open. closeBoard empties the tool container, shows the keyboard again and closes
 * the coupon views held by the input service.
 */
package com.lanlera.input.boards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlera.input.R;
import com.lanlera.input.app.App;
import com.lanlera.input.base.EventTrack;
import com.lanlera.input.softkeyboard.managers.InputEngine;
import com.tendcloud.tenddata.TCAgent;

public class BoardMgr {
    public ViewGroup mInputViewContainer;
    /**
     * 自定义键盘面板的容器
     */
    public ViewGroup mToolBoardContainer;
    private LayoutInflater inflater;
    private View mSymbolView;
    private Context mContext = App.current;
    private View mShareView;
    private View mKeyboardSwitchView;
    private View mSettingView;

    @SuppressLint("StaticFieldLeak")
    private volatile static BoardMgr sInstance = null;

    private BoardMgr() {
    }

    public static BoardMgr getInstance() {
        if (sInstance == null) {
            synchronized (BoardMgr.class) {
                if (sInstance == null) {
                    sInstance = new BoardMgr();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must be called before openBoard or closeBoard, which use both containers without null
     * checks.
     */
    public void init(View parent){
        mInputViewContainer = parent.findViewById(R.id.keyboard_container);
        mToolBoardContainer = parent.findViewById(R.id.tool_board_container);
        inflater = LayoutInflater.from(App.current);
    }

    public void openBoard(int boardType) {
        openBoard(boardType, null);
    }

    public void openBoard(int boardType, Bundle bundle) {
        // Clearing first detaches the previously shown cached view; a view that still has a parent
        // cannot be added again.
        mToolBoardContainer.removeAllViews();
        mToolBoardContainer.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the keyboard's layout space, unlike the GONE used when the board closes.
        mInputViewContainer.setVisibility(View.INVISIBLE);

        if (boardType == BoardConstants.TYPE_KEYBOARD_SWITCH) {
            if (mKeyboardSwitchView == null) {
                // Inflated with no root, once per manager; later opens reuse it, so state left on
                // its child views carries over and each new board wrapper sets its listeners
                // again.
                mKeyboardSwitchView = inflater.inflate(R.layout.tool_board_switch_keyboard, null);
            }
            mToolBoardContainer.addView(mKeyboardSwitchView);
            KeyboardSwitchBoard keyboardSwitchBoard = new KeyboardSwitchBoard(mKeyboardSwitchView);
            keyboardSwitchBoard.open(bundle);
            TCAgent.onEvent(App.current,"keyboard_switch");
        } else if (boardType == BoardConstants.TYPE_SHARE) {
            EventTrack.INSTANCE.onEvent(mContext,EventTrack.KEYBOARD_SHARE);
            if (mShareView == null) {
                mShareView = inflater.inflate(R.layout.tool_board_share, null);
            }
            mToolBoardContainer.addView(mShareView);
            ShareBoard shareBoard = new ShareBoard(mShareView);
            shareBoard.open(bundle);
        } else if (boardType==BoardConstants.TYPE_SETTING){
            EventTrack.INSTANCE.onEvent(mContext,EventTrack.KEYBOARD_SETTING);
            if (mSettingView==null){
                mSettingView = inflater.inflate(R.layout.tool_board_setting,null);
            }
            mToolBoardContainer.addView(mSettingView);
            SettingBoard settingBoard = new SettingBoard(mSettingView);
            settingBoard.open(bundle);
        }else if (boardType == BoardConstants.TYPE_COUPON){
            if (mCouponView==null){
                mCouponView = inflater.inflate(R.layout.tool_board_coupon,null);
            }
            mToolBoardContainer.addView(mCouponView);
            CouponBoard couponBoard = new CouponBoard(mCouponView);
            couponBoard.open(bundle);
        } else if (boardType == BoardConstants.TYPE_SYMBOL) {
            if (mSymbolView == null) {
                mSymbolView = inflater.inflate(R.layout.tool_board_symbol, null);
            }
            mToolBoardContainer.addView(mSymbolView);
            SymbolBoard symbolPanel = new SymbolBoard(mContext, mSymbolView);
            symbolPanel.open(bundle);
        }else {
            mToolBoardContainer.setVisibility(View.GONE);
            mInputViewContainer.setVisibility(View.VISIBLE);
        }
    }

    public void closeBoard() {
        mToolBoardContainer.removeAllViews();
        mToolBoardContainer.setVisibility(View.GONE);
        mInputViewContainer.setVisibility(View.VISIBLE);
        InputEngine.getInstance().getIMS().closeCouponViews();
    }

    private View mCouponView;

}
