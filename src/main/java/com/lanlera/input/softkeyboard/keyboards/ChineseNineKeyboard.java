/*
 * Builds the Chinese nine-key keyboard view and turns taps, holds and swipes into key codes sent
 * to the OnKeyboardActionListener. The constructor inflates the layout, hands it to the shared
 * vertical candidate list, and wires the click and touch listeners. Clicks are translated by
 * switchViewToKeyCode and handleView. onTouch runs before them on the letter keys, space and
 * delete: it records the down view and Y to detect an upward swipe, drives the KeyboardBalloon for
 * long-press choices, and runs a repeat timer while delete is held. When a gesture has already
 * acted, onTouch feeds the button an ACTION_CANCEL and consumes the up event, so no click follows.
 */
package com.lanlera.input.softkeyboard.keyboards;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanlera.input.R;
import com.lanlera.input.softkeyboard.constants.KeyCodeConstants;
import com.lanlera.input.softkeyboard.keys.KeyDrawableUtil;
import com.lanlera.input.softkeyboard.managers.CandidateMgr;
import com.lanlera.input.softkeyboard.managers.InputEngine;
import com.lanlera.input.softkeyboard.widgets.KeyboardBalloon;

public class ChineseNineKeyboard extends BaseKeyboard implements View.OnClickListener, View.OnTouchListener {
    /**
     * Repeated deleting begins only after the platform long-press timeout has passed.
     */
    private final static int DELETE_START_TIME = ViewConfiguration.getLongPressTimeout();
    /**
     * The timer runs at most 30 s, so a held delete repeats for 30 s minus the long-press timeout
     * and then stops.
     */
    private final static int DELETE_MAX_TIME = 30 * 1000;
    /**
     * A code point drawn with the QSIcon.ttf font that initFont sets on the delete key.
     */
    char deleteIcon = 0xE0E3;
    private LayoutInflater mInflater;
    private Context mContext;
    private KeyboardBalloon mBalloon;
    /**
     * Set once the timer has sent a delete, and tells ACTION_UP to suppress the click that would
     * add one more.
     */
    boolean isBtnLongPress = false;
    // Repeats delete while the delete key is held past the long-press timeout
    CountDownTimer deleteTimer = new CountDownTimer(DELETE_MAX_TIME, ViewConfiguration.getKeyRepeatDelay()) {
        @Override
        public void onTick(long l) {
            // l is the time remaining, so DELETE_MAX_TIME - l is the elapsed time. Example: with a
            // 500 ms timeout and a 50 ms repeat delay, the first delete goes out at about 550 ms,
            // then one every 50 ms.
            if (DELETE_MAX_TIME - l > DELETE_START_TIME) {
                mKeyboardActionListener.onKey(KeyCodeConstants.KEYCODE_DELETE, null);
                isBtnLongPress = true;
            }
        }

        @Override
        public void onFinish() {
        }
    };
    /**
     * downView, downY and downViewId record the last ACTION_DOWN for the swipe and delete checks
     * made on later events.
     */
    private View downView;
    private float downY;
    private int downViewId = -1;

    /**
     * The candidate list must be initialised with this layout, because its R.id.candidate_list_bg
     * view lives here and initBackground styles it afterwards.
     */
    public ChineseNineKeyboard(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mContainer = mInflater.inflate(R.layout.keyboard_layout_chinese_nine_key, null, false);
        CandidateMgr.getInstance().getNineKeyVerticalCandidateView().init(mContainer);
        mBalloon = new KeyboardBalloon();
        // Only the entry the finger lifts over is committed; selection changes while it moves are
        // dropped.
        mBalloon.setOnItemUp((int index, String keyText, boolean isSelect) -> {
            if (isSelect) {
                InputEngine.getInstance().commitString(keyText);
            }
        });
        initClick();
        initBackground();
        initTouchListener();
        initFont();
    }

    /**
     * All sixteen buttons get click handling; for keys without touch handling, a click is their
     * only input.
     */
    private void initClick() {
        mContainer.findViewById(R.id.btn_1).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_abc).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_def).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_ghi).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_jkl).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_mno).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_pqrs).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_tuv).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_wxyz).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_space).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_delete).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_symbol).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_switch_english).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_switch_number).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_enter).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_reset).setOnClickListener(this);
    }


    /**
     * Only the eight letter keys, space and delete get touch handling; the number, symbol, switch,
     * enter and reset keys react to clicks alone.
     */
    private void initTouchListener() {
        mContainer.findViewById(R.id.btn_abc).setOnTouchListener(this);
        mContainer.findViewById(R.id.btn_def).setOnTouchListener(this);
        mContainer.findViewById(R.id.btn_ghi).setOnTouchListener(this);
        mContainer.findViewById(R.id.btn_jkl).setOnTouchListener(this);
        mContainer.findViewById(R.id.btn_mno).setOnTouchListener(this);
        mContainer.findViewById(R.id.btn_pqrs).setOnTouchListener(this);
        mContainer.findViewById(R.id.btn_tuv).setOnTouchListener(this);
        mContainer.findViewById(R.id.btn_wxyz).setOnTouchListener(this);
        mContainer.findViewById(R.id.btn_func_space).setOnTouchListener(this);
        mContainer.findViewById(R.id.btn_func_delete).setOnTouchListener(this);
    }

    /**
     * The digit, letter and space keys get the white background; the function keys get the dark
     * one.
     */
    private void initBackground() {
        mContainer.findViewById(R.id.btn_1).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_abc).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_def).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_ghi).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_jkl).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_mno).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_pqrs).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_tuv).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_wxyz).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_func_space).setBackground(KeyDrawableUtil.createWhiteDrawable());


        mContainer.findViewById(R.id.btn_func_delete).setBackground(KeyDrawableUtil.createDarkDrawable());
        mContainer.findViewById(R.id.btn_func_symbol).setBackground(KeyDrawableUtil.createDarkDrawable());
        mContainer.findViewById(R.id.btn_func_switch_english).setBackground(KeyDrawableUtil.createDarkDrawable());
        mContainer.findViewById(R.id.btn_func_switch_number).setBackground(KeyDrawableUtil.createDarkDrawable());
        mContainer.findViewById(R.id.btn_func_enter).setBackground(KeyDrawableUtil.createDarkDrawable());
        mContainer.findViewById(R.id.btn_func_reset).setBackground(KeyDrawableUtil.createDarkDrawable());

        mContainer.findViewById(R.id.candidate_list_bg).setBackground(KeyDrawableUtil.createCandidateBgDrawable());
    }

    /**
     * The font is loaded from assets each time a keyboard is built.
     */
    private void initFont() {
        Typeface mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "QSIcon.ttf");
        ((TextView) mContainer.findViewById(R.id.btn_func_delete)).setTypeface(mTypeFace);
        ((TextView) mContainer.findViewById(R.id.btn_func_delete)).setText(deleteIcon + "");
    }

    /**
     * Letter groups map to the first letter of the group ('a' for ABC), not to the KEYCODE_ABC
     * family. The candidate buttons map to the same five punctuation marks
     * NineKeyVerticalCandidate sends, and anything else maps to KEYCODE_UNDEFINED.
     */
    public static int switchViewToKeyCode(View v) {

        int keyCode;
        switch (v.getId()) {
            case R.id.btn_1:
                keyCode = '1';
                break;
            case R.id.btn_abc:
                keyCode = 'a';
                break;
            case R.id.btn_def:
                keyCode = 'd';
                break;
            case R.id.btn_ghi:
                keyCode = 'g';
                break;
            case R.id.btn_jkl:
                keyCode = 'j';
                break;
            case R.id.btn_mno:
                keyCode = 'm';
                break;
            case R.id.btn_pqrs:
                keyCode = 'p';
                break;
            case R.id.btn_tuv:
                keyCode = 't';
                break;
            case R.id.btn_wxyz:
                keyCode = 'w';
                break;

            case R.id.btn_func_space:
                // 32 is the space character.
                keyCode = 32;
                break;

            case R.id.btn_func_delete:
                keyCode = KeyCodeConstants.KEYCODE_DELETE;
                break;
            case R.id.btn_func_reset:
                keyCode = KeyCodeConstants.KEYCODE_CLEAR;
                break;
            case R.id.btn_func_enter:
                // 10 is the newline character '\n'.
                keyCode = 10;
                break;
            case R.id.btn_func_symbol: {
                keyCode = KeyCodeConstants.KEYCODE_SWITCH_TO_SYMBOL;
                break;
            }
            case R.id.btn_func_switch_number: {
                keyCode = KeyCodeConstants.KEYCODE_SWITCH_TO_NUMBER;
                break;
            }
            case R.id.btn_func_switch_english: {
                keyCode = KeyCodeConstants.KEYCODE_SWITCH_TO_ENGLISH;
                break;
            }
            case R.id.btn_candidate_1:
                keyCode = '，';
                break;
            case R.id.btn_candidate_2:
                keyCode = '。';
                break;
            case R.id.btn_candidate_3:
                keyCode = '？';
                break;
            case R.id.btn_candidate_4:
                keyCode = '！';
                break;
            case R.id.btn_candidate_5:
                keyCode = '…';
                break;
            default:
                keyCode = KeyCodeConstants.KEYCODE_UNDEFINED;
        }
        return keyCode;
    }

    /**
     * Undefined codes are dropped, so views this keyboard does not know send nothing.
     */
    public void handleView(View v) {
        int keyCode = switchViewToKeyCode(v);
        if (keyCode != KeyCodeConstants.KEYCODE_UNDEFINED) {
            mKeyboardActionListener.onKey(keyCode, null);
        }
    }

    @Override
    public void onClick(View view) {
        handleView(view);
    }

    /**
     * Returns false by default so the button still gets the event and produces its normal click;
     * it returns true only in the two suppression cases on ACTION_UP.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downViewId = view.getId();
                downView = view;
                downY = motionEvent.getY();
                if (downViewId == R.id.btn_func_delete) {
                    // Starting the CountDownTimer begins the delete repeat; the first click still
                    // deletes once if it is released before any tick fires.
                    deleteTimer.start();
                } else {
                    if (KeyUtils.isCharacterKey(view)) {
                        // The balloon opens at the touch point with the entry list KeyUtils gives
                        // for this key id.
                        mBalloon.down(new Point((int) motionEvent.getX(), (int) motionEvent.getY()), view, KeyUtils.getCharacterBalloonList(view.getId()));
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (KeyUtils.isCharacterKey(view)) {
                    mBalloon.move(new Point((int) motionEvent.getX(), (int) motionEvent.getY()));
                }
                // An upward swipe means the finger is more than one key height above the down
                // point on the same view. Example: height 120, down at y=100, now at y=-30 gives
                // 130 > 120, so the long press is cancelled.
                if (mBalloon.isDown() && downY - motionEvent.getY() > downView.getHeight() && downView == view) {
                    mBalloon.cancelLongPress();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Stops the repeat and clears the flag, so the next press starts fresh.
                deleteTimer.cancel();
                isBtnLongPress = false;
                break;
            }
            case MotionEvent.ACTION_HOVER_EXIT: {
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Read before mBalloon.up(), so the decision below uses the balloon state from
                // before the finger lifted.
                boolean balloonShowing = mBalloon.isShowing();
                if (KeyUtils.isCharacterKey(view)) {
                    mBalloon.up();
                }
                // Checks the key where the gesture started, not the view receiving this event.
                if (downViewId == R.id.btn_func_delete) {
                    deleteTimer.cancel();

                    // If no repeat has fired yet, this falls through and returns false, and the
                    // click sends the single delete.
                    if (isBtnLongPress) {
                        // Cancel the press so the click does not add one more delete
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        view.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();

                        isBtnLongPress = false;
                        return true;
                    }
                } else {
                    // Uses the same one-key-height test as ACTION_MOVE; a swipe sends the key's
                    // flip-up code instead of its normal character.
                    if ((downY - motionEvent.getY() > downView.getHeight()) && downView == view) {
                        handleFlipUp(view);
                    } else {
                        // A showing balloon means its item-up callback handles the choice, so the
                        // button's own click is cancelled.
                        if (balloonShowing) {
                            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            view.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();

                            return true;
                        }

                    }
                }
                break;
            }
            default: {

                break;
            }
        }
        return false;
    }

    /**
     * KeyUtils supplies the flip-up code for this key, and it is sent without the undefined check
     * handleView applies.
     */
    private void handleFlipUp(View view) {
        int keyCode = KeyUtils.getFlipUpKeyCode(view);
        mKeyboardActionListener.onKey(keyCode, null);

    }

    /**
     * IME_FLAG_NO_ENTER_ACTION is part of the mask, so options carrying that flag match no case
     * and count as send. Example: IME_ACTION_SEARCH alone returns false, SEARCH with the flag
     * returns true, and IME_ACTION_DONE returns true.
     */
    @Override
    public boolean isEnterSend(int options) {

        switch (options & (EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_MASK_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_NEXT: {
                return false;
            }
            default: {
                return true;
            }
        }
    }
}
