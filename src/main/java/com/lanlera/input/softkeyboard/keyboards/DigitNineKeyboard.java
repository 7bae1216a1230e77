/*
 * Builds a numeric keypad view from a layout and turns each button press into a key code sent to
 * the keyboard action listener inherited from BaseKeyboard. The constructor inflates the layout
 * into mContainer and then wires click listeners, backgrounds, a touch listener and fonts. Each of
 * those steps looks its buttons up in that container, so inflation must come first. Every click
 * goes through onClick to handleView, which maps the button id to a code with switchViewToKeyCode.
 * The delete button also gets a touch listener that runs a repeating timer while it is held, and
 * deleteTimer, downViewId and isBtnLongPress are the state shared between that timer and onTouch.
 */
package com.lanlera.input.softkeyboard.keyboards;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.lanlera.input.R;
import com.lanlera.input.softkeyboard.constants.KeyCodeConstants;
import com.lanlera.input.softkeyboard.keys.KeyDrawableUtil;

public class DigitNineKeyboard extends BaseKeyboard implements View.OnClickListener, View.OnTouchListener {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Total lifetime of one delete-repeat run, 30 000 ms; the timer stops ticking after this even
     * if the key is still held.
     */
    private final static int DELETE_MAX_TIME = 1000*30;
    /**
     * Elapsed time the delete key must be held before the timer starts sending deletes; it is
     * taken from the platform long-press timeout, so repeats begin where a long press would.
     */
    private final static int DELETE_START_TIME = ViewConfiguration.getLongPressTimeout();

    /**
     * Glyph for the delete key in the icon font loaded by initFont; it only renders as intended
     * with that typeface.
     */
    private char deleteIcon = '\ue0e3';

    View downView;
    /**
     * Id of the view that received the last ACTION_DOWN, or -1 before any touch; onTouch compares
     * it on ACTION_UP, so only a press that began on delete stops the timer there.
     */
    private int downViewId = -1;
    /**
     * Set by the timer once it has sent at least one repeated delete; onTouch reads it on
     * ACTION_UP to decide whether to suppress the normal click, and resets it on up and on cancel.
     */
    private boolean isBtnLongPress = false;

    /**
     * Ticks every key-repeat delay for up to DELETE_MAX_TIME; it is started on delete ACTION_DOWN
     * and cancelled on ACTION_UP or ACTION_CANCEL, so ticks only arrive while the key is held.
     */
    private CountDownTimer deleteTimer = new CountDownTimer(DELETE_MAX_TIME, ViewConfiguration.getKeyRepeatDelay()) {
        @Override
        public void onTick(long millisUntilFinished) {
            // repeat delete once the button has been held past the long-press timeout
            if(DELETE_MAX_TIME - millisUntilFinished > DELETE_START_TIME){
                // Elapsed time is DELETE_MAX_TIME minus millisUntilFinished; with a 500 ms
                // long-press timeout, for example, a tick at 29 450 ms remaining gives 550 ms
                // elapsed, which passes the check and sends one delete, and every later tick sends
                // another.
                mKeyboardActionListener.onKey(KeyCodeConstants.KEYCODE_DELETE, null);
                // Marks that repeats happened, so the click that would normally fire on release
                // must be cancelled.
                isBtnLongPress = true;
            }
        }

        @Override
        public void onFinish() {
        }
    };

    public DigitNineKeyboard(Context context){
        mContext = context;

        mInflater = LayoutInflater.from(mContext);

        // Inflated with no parent and attachToRoot false, so the view is not attached here;
        // mContainer must be set before any init call because each one finds its buttons inside
        // it.
        mContainer = mInflater.inflate(R.layout.keyboard_layout_digit_nine_key, null, false);
        initClick();
        initBackground();
        initTouchListener();
        initFont();
    }

    /**
     * Each id registered here has a case in switchViewToKeyCode, so no click from these buttons
     * sends KEYCODE_UNDEFINED.
     */
    private void initClick(){
        mContainer.findViewById(R.id.btn_func_delete).setOnClickListener(this);

        mContainer.findViewById(R.id.btn_1).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_2).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_3).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_4).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_5).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_6).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_7).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_8).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_9).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_0).setOnClickListener(this);

        mContainer.findViewById(R.id.btn_func_space).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_delete).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_symbol).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_return).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_func_enter).setOnClickListener(this);

        mContainer.findViewById(R.id.btn_func_equal).setOnClickListener(this);

        mContainer.findViewById(R.id.btn_candidate_1).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_candidate_2).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_candidate_3).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_candidate_4).setOnClickListener(this);
        mContainer.findViewById(R.id.btn_candidate_5).setOnClickListener(this);
    }

    /**
     * Only delete gets a touch listener, so onTouch sees events from that button alone and the
     * repeat timer cannot start from any other key.
     */
    private void initTouchListener(){
        mContainer.findViewById(R.id.btn_func_delete).setOnTouchListener(this);

    }

    /**
     * Digit keys get the white drawable and function keys the dark one, while the candidate column
     * gets top, center and bottom drawables so its first and last items differ from the three
     * between them.
     */
    private void initBackground(){
        mContainer.findViewById(R.id.btn_1).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_2).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_3).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_4).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_5).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_6).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_7).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_8).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_9).setBackground(KeyDrawableUtil.createWhiteDrawable());
        mContainer.findViewById(R.id.btn_0).setBackground(KeyDrawableUtil.createWhiteDrawable());

        mContainer.findViewById(R.id.btn_func_delete).setBackground(KeyDrawableUtil.createDarkDrawable());
        mContainer.findViewById(R.id.btn_func_symbol).setBackground(KeyDrawableUtil.createDarkDrawable());
        mContainer.findViewById(R.id.btn_func_return).setBackground(KeyDrawableUtil.createDarkDrawable());
        mContainer.findViewById(R.id.btn_func_space).setBackground(KeyDrawableUtil.createDarkDrawable());
        mContainer.findViewById(R.id.btn_func_enter).setBackground(KeyDrawableUtil.createDarkDrawable());
        mContainer.findViewById(R.id.btn_func_equal).setBackground(KeyDrawableUtil.createDarkDrawable());

        mContainer.findViewById(R.id.btn_candidate_1).setBackground(KeyDrawableUtil.createCandidateItemTopDrawable());
        mContainer.findViewById(R.id.btn_candidate_2).setBackground(KeyDrawableUtil.createCandidateItemCenterDrawable());
        mContainer.findViewById(R.id.btn_candidate_3).setBackground(KeyDrawableUtil.createCandidateItemCenterDrawable());
        mContainer.findViewById(R.id.btn_candidate_4).setBackground(KeyDrawableUtil.createCandidateItemCenterDrawable());
        mContainer.findViewById(R.id.btn_candidate_5).setBackground(KeyDrawableUtil.createCandidateItemBottomDrawable());

        mContainer.findViewById(R.id.candidate_list_bg).setBackground(KeyDrawableUtil.createCandidateBgDrawable());
    }

    /**
     * Both typefaces are loaded from the app's assets each time a keyboard is built; the candidate
     * buttons use the indicator font and the delete button the icon font, whose glyph is then set
     * as its text.
     */
    private void initFont(){
        AssetManager manager = mContext.getAssets();

        Typeface indicator = Typeface.createFromAsset(manager, "QSIndicator.ttf");
        Typeface icon = Typeface.createFromAsset(manager, "QSIcon.ttf");

        ((TextView)mContainer.findViewById(R.id.btn_candidate_1)).setTypeface(indicator);
        ((TextView)mContainer.findViewById(R.id.btn_candidate_2)).setTypeface(indicator);
        ((TextView)mContainer.findViewById(R.id.btn_candidate_3)).setTypeface(indicator);
        ((TextView)mContainer.findViewById(R.id.btn_candidate_4)).setTypeface(indicator);
        ((TextView)mContainer.findViewById(R.id.btn_candidate_5)).setTypeface(indicator);

        ((TextView)mContainer.findViewById(R.id.btn_func_delete)).setTypeface(icon);
        ((TextView)mContainer.findViewById(R.id.btn_func_delete)).setText(""+deleteIcon);

    }

    /**
     * Maps a button to the code sent to the listener: digits become their character codes (btn_1
     * gives 49, the code of '1', and btn_0 gives 48), the five candidate buttons become operator
     * and dot characters, space gives 32, enter 10 (newline) and equal 61 ('='). Delete, symbol
     * and return use KeyCodeConstants values, and any other id gives KEYCODE_UNDEFINED. It is
     * static because it needs only the view's id.
     */
    public static int switchViewToKeyCode(View view){
        int keyCode;
        switch (view.getId()){
            case  R.id.btn_1: {
                keyCode = 49;
                break;
            }
            case  R.id.btn_2: {
                keyCode = 50;
                break;
            }
            case  R.id.btn_3: {
                keyCode = 51;
                break;
            }
            case  R.id.btn_4: {
                keyCode = 52;
                break;
            }
            case  R.id.btn_5: {
                keyCode = 53;
                break;
            }
            case  R.id.btn_6: {
                keyCode = 54;
                break;
            }
            case  R.id.btn_7: {
                keyCode = 55;
                break;
            }
            case  R.id.btn_8: {
                keyCode = 56;
                break;
            }
            case  R.id.btn_9: {
                keyCode = 57;
                break;
            }
            case  R.id.btn_0: {
                keyCode = 48;
                break;
            }
            case  R.id.btn_candidate_1:{
                keyCode = 43; //+
                break;
            }
            case R.id.btn_candidate_2:{
                keyCode = 45; //-
                break;
            }
            case R.id.btn_candidate_3: {
                keyCode = 42; //*
                break;
            }
            case R.id.btn_candidate_4: {
                keyCode = 47; // /
                break;
            }
            case R.id.btn_candidate_5: {
                keyCode = 46; // .
                break;
            }
            case R.id.btn_func_space: {
                keyCode = 32;
                break;
            }
            case R.id.btn_func_delete: {
                keyCode = KeyCodeConstants.KEYCODE_DELETE;
                break;
            }
            case R.id.btn_func_symbol: {
                keyCode = KeyCodeConstants.KEYCODE_SWITCH_TO_SYMBOL;
                break;
            }
            case R.id.btn_func_return: {
                keyCode = KeyCodeConstants.KEYCODE_SWITCH_TO_CHINESE;
                break;
            }
            case R.id.btn_func_enter: {
                keyCode = 10;
                break;
            }
            case R.id.btn_func_equal:{
                keyCode = 61;
                break;
            }
            default: {
                keyCode = KeyCodeConstants.KEYCODE_UNDEFINED;
                break;
            }
        }
        return keyCode;
    }

    /**
     * Forwards the mapped code with a null second argument; it runs once per click, so a delete
     * tap that was not held past the timeout sends a single delete from here.
     */
    public void handleView(View view){
        int keyCode = switchViewToKeyCode(view);
        mKeyboardActionListener.onKey(keyCode, null);
    }

    @Override
    public void onClick(View view) {
        handleView(view);
    }

    /**
     * Runs before the button's own touch handling; returning false lets the button process the
     * event normally, so a short tap on delete still reaches onClick.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downViewId = view.getId();
                if(downViewId == R.id.btn_func_delete){
                    // Nothing is sent until the long-press timeout has passed, so a quick tap
                    // sends only the click's delete.
                    deleteTimer.start();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if(downViewId == R.id.btn_func_delete){
                    // Stopping the timer first ensures no tick sends another delete after release.
                    deleteTimer.cancel();
                    if(isBtnLongPress){
                        // cancel the pending click so the long press does not delete once more
                        MotionEvent new_motionEvent = MotionEvent.obtain(motionEvent);
                        new_motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                        view.onTouchEvent(new_motionEvent);
                        new_motionEvent.recycle();
                        isBtnLongPress = false;
                        // Returning true consumes the up event, so the button never sees ACTION_UP
                        // and no click fires; the cleared flag makes the next press start out as a
                        // short tap.
                        return true;
                    }
                }
                break;
            }
            // A gesture cancelled by the system stops repeats and clears the flag without an id
            // check, since only delete has this listener.
            case MotionEvent.ACTION_CANCEL:
                deleteTimer.cancel();
                isBtnLongPress = false;
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                break;
            default:
                break;
        }
        // Down events and short releases end here, which lets the button's own handling run and
        // onClick send the single delete.
        return false;
    }
}
