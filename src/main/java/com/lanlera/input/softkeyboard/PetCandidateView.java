/*
 * Builds the candidate bar above the soft keyboard: a horizontal picture row, a suggestion strip,
 * an icon bar and a coupon keyword search panel with history. The SoftKeyboard given to setService
 * feeds it through setData, setSuggestions, updateConfig and setIsYhj, and receives picks back
 * from the click handlers. The isYhj flag switches modes: while it is set, setData only refreshes
 * the search list and suggestion taps edit the search field. Typed keywords run live searches in
 * which only the newest request survives, and committed keywords are kept in shared preferences as
 * one comma-joined string.
 */
package com.lanlera.input.softkeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.lanlera.input.R;
import com.lanlera.input.album.bean.AlbumBean;
import com.lanlera.input.app.App;
import com.lanlera.input.base.EventTrack;
import com.lanlera.input.base.net.JsonArrayObserver;
import com.lanlera.input.boards.BoardConstants;
import com.lanlera.input.boards.BoardMgr;
import com.lanlera.input.net.PIRequest;
import com.lanlera.input.net.yhj.YhjRequest;
import com.lanlera.input.softkeyboard.bean.PictureTextBean;
import com.lanlera.input.utils.Constant;
import com.lanlera.input.utils.ImageUtils;
import com.lanlera.input.utils.SnsUtils;
import com.lanlera.input.webView.WebViewInputActivity;
import com.tendcloud.tenddata.TCAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.text.StringsKt;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import org.jetbrains.anko.DimensionsKt;
import org.json.JSONArray;

import timber.log.Timber;

public class PetCandidateView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private SlimAdapter slimAdapter;
    private RecyclerView mSuggestionRecyclerView;
    private SlimAdapter suggestionSlimAdapter;
    private ImageView closeSuggestion;
    /**
     * Set through setService. The picture cells, the suggestion cells and the close buttons all
     * call it, so setService must run before the view takes taps.
     */
    SoftKeyboard mService;
    List<String> mSuggestions;
    /**
     * When true, setData lays out local album pictures first, in runs of mUserScale, each run
     * followed by one boutique picture. When false, runs of mPlatformScale boutique pictures are
     * each followed by one local picture.
     */
    private boolean mUseLocal;
    FrameLayout suggestionLayout;
    /**
     * Package name stored by setData. The picture click handler compares it to choose how the
     * watermarked file is delivered.
     */
    String mCallingApp;
    RelativeLayout mLayoutKeyboardSetting;
    TextView mInputTvView;
    Context mContext;
    // 优惠券界面搜索
    private ImageView mYhjEditTextClear;
    private TextView tvSearchCancel;
    private RecyclerView mYhjRecyclerView;
    private SlimAdapter mYhjSlimAdapter;
    EditText mYhjEditText;
    private LinearLayout mYhjContentView;
    /**
     * True while the coupon search panel is in use. setData then only refreshes the search list,
     * and suggestion taps are inserted into mYhjEditText instead of going to the service.
     */
    boolean isYhj = false;
    /**
     * Chooses whether tvSearchCancel runs a search or closes the panel.
     */
    private boolean isSearch = false;
    /**
     * Slice sizes for setData's interleaving, set by updateConfig. Both start at 1, which gives a
     * strict one-to-one alternation.
     */
    private int mPlatformScale = 1;
    private int mUserScale = 1;
    /**
     * Latest search results. Each element is a JSONArray whose first item is the keyword shown in
     * the row. showYhjSearchHistory builds history entries in the same shape, so one injector
     * renders both.
     */
    private List<JSONArray> yhjSearchList = new ArrayList<>();
    /**
     * Last keyword passed to keyWorkClick, put back into the field when it is tapped. It stays
     * empty until the first search.
     */
    private String historyKey = "";
    /**
     * Handle of the in-flight search request, stored from doOnSubscribe. A newer keystroke,
     * keyWorkClick or setIsYhj(false) disposes it before its result lands.
     */
    private Disposable yhjSearchDisposable;
    private TextView tvClearHistory;
    private View yhjHistoryEmptyView;

    /**
     * Only a Context constructor exists, so the view is created in code and not inflated from XML.
     */
    public PetCandidateView(Context ctx) {
        super(ctx);
        mContext = ctx;
        init();
    }

    /**
     * Looks up every child of view_pic_list once and wires all adapters and listeners. Nothing is
     * rebuilt later, so the adapters created here live as long as the view.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(mContext).inflate(R.layout.view_pic_list, this);
        closeSuggestion = (ImageView) findViewById(R.id.ic_keyboard_close_suggestion);
        tvSearchCancel = (TextView)findViewById(R.id.btn_cancel_search);
        suggestionLayout = (FrameLayout) findViewById(R.id.suggestion_layout);
        yhjHistoryEmptyView = findViewById(R.id.ll_yhj_history_empty);
        mYhjEditText = (EditText)findViewById(R.id.edit_yhj);
        tvClearHistory = (TextView)findViewById(R.id.tv_clear_history);
        mYhjEditTextClear = (ImageView)findViewById(R.id.iv_clear_edit);
        mYhjContentView = (LinearLayout)findViewById(R.id.yhj_content_layout);
        mLayoutKeyboardSetting = (RelativeLayout) findViewById(R.id.layout_icon);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mYhjRecyclerView = (RecyclerView)findViewById(R.id.yhj_rv);
        mInputTvView = (TextView) findViewById(R.id.tv_input);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Puts 4dp of empty space between picture cells, with none after the last one.
        RecyclerViewDivider.with(mContext)
                .hideLastDivider()
                .size(DimensionsKt.dip(mContext, 4)).asSpace().build().addTo(mRecyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        // One rounded-corner transform (10 px radius) is shared by every picture cell.
        final RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
        slimAdapter = SlimAdapter.create()
                .register(R.layout.view_pic_cell, new SlimInjector<PictureTextBean>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onInject(PictureTextBean data, IViewInjector injector) {

                        // Each bind starts a Glide load into the reused ImageView. Glide ties the
                        // request to the view, so a recycled cell replaces its old load.
                        injector.with(R.id.iv_pic, view -> {
                            Glide.with(mContext)
                                    .load(data.getUrl())
                                    .apply(options)
                                    .into((ImageView)view);
                                })
                                .text(R.id.tv_pic, data.getText())
                                .clicked(R.id.iv_pic, view -> {
                                    // Tells the service how many characters the chosen picture
                                    // stands for, using the length of the text that setData
                                    // stamped on every bean. The watermark chain and the upload
                                    // chain below run separately and do not wait for each other.
                                    mService.pickDefaultCandidatePic(data.getText().length());
                                    EventTrack.INSTANCE.onEvent(getContext(), EventTrack.KEYBOARD_MEME);
                                    // The picture is watermarked with its text on the io
                                    // scheduler, and the resulting file is handed over on the main
                                    // thread.
                                    ImageUtils.INSTANCE.waterMark(data.getUrl(), data.isLocal(), mContext, data.getText())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(file -> {
                                                // Kotlin's equals with ignoreCase false is
                                                // case-sensitive and accepts a null mCallingApp. Any
                                                // other calling app gets the file in its editor.
                                                if (StringsKt.equals(mCallingApp, "com.tencent.mobileqq", false)) {
                                                    SnsUtils.INSTANCE.sharePictureViaQQ(mContext, file);
                                                } else if (StringsKt.equals(mCallingApp, "com.tencent.mm", false)) {
                                                    // The .gif check looks at the source URL, not at the
                                                    // produced file.
                                                    if (data.getUrl().endsWith(".gif")) {
                                                        SnsUtils.INSTANCE.sharePictureViaWeChat(file, getContext());
                                                    } else {
                                                        mService.pickImageToEditText(file);
                                                    }
                                                } else {
                                                    mService.pickImageToEditText(file);
                                                }
                                            }, throwable -> throwable.printStackTrace());
                                    // Local pictures are compressed and then uploaded with their
                                    // text; network pictures only report the chosen text. Failures
                                    // in either chain are printed and do not affect the insertion
                                    // above.
                                    if (data.isLocal()) {
                                        ImageUtils.INSTANCE.compressFile2Upload(data.getUrl())
                                                .flatMap(path -> PIRequest.INSTANCE.uploadFile(data.getText(), new File(path)))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(resp -> Timber.d("upload file success %s ", resp.getCode()),
                                                        throwable -> throwable.printStackTrace());
                                        EventTrack.INSTANCE.onEvent(getContext(), EventTrack.KEYBOARD_MEME_LOCAL);
                                    } else {
                                        PIRequest.INSTANCE.uploadChosenWord(data.getText())
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(resp -> Timber.d(resp.getMessage()),
                                                        throwable -> throwable.printStackTrace());
                                        EventTrack.INSTANCE.onEvent(getContext(), EventTrack.KEYBOARD_MEME_NET);
                                    }
                        });
                    }
                })
                .attachTo(mRecyclerView);
        //预先绑定一个布局
        mYhjRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row's text is element 0 of its JSONArray. A null or empty array shows an empty row
        // whose tap searches for an empty key. A non-string first item throws a
        // ClassCastException, which the catch prints, skipping the text and click binding.
        mYhjSlimAdapter = SlimAdapter.create().register(R.layout.item_list_yhj_search, new SlimInjector<JSONArray>() {
            @Override
            public void onInject(JSONArray o, IViewInjector injector) {
                try {
                    String key = "";
                    if (o != null && o.length() > 0) {
                        key = (String) o.get(0);
                    }
                    String finalKey = key;
                    injector.text(R.id.tv, key)
                            .clicked(R.id.tv, v -> {
                                keyWorkClick(finalKey);
                                TCAgent.onEvent(getContext(), "keyboard_coupon_history");
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).attachTo(mYhjRecyclerView);



        // Horizontal suggestion strip with 20dp gaps; its data comes from setSuggestions.
        mSuggestionRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_suggestion);
        mSuggestionRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL , false));
        RecyclerViewDivider.with(mContext)
                .hideLastDivider()
                .size(DimensionsKt.dip(mContext, 20)).asSpace().build().addTo(mSuggestionRecyclerView);
        suggestionSlimAdapter = SlimAdapter.create()
                .register(R.layout.view_suggestion_cell, new SlimInjector<String>() {
                    @Override
                    public void onInject(String data, IViewInjector injector) {
                        injector.text(R.id.tv_suggestion, data)
                                .clicked(R.id.tv_suggestion, v->{
                                    // In coupon mode the word is inserted at the cursor of the
                                    // search field instead of going through
                                    // pickSuggestionManually, and the insertion fires
                                    // afterTextChanged and so a live search. The strip is then
                                    // reset the same way setSuggestions resets it for a null list,
                                    // and the service's composing state is cleared.
                                    if(isYhj){
                                        int index = mYhjEditText.getSelectionStart();
                                        Editable editable = mYhjEditText.getText();
                                        editable.insert(index, data);
                                        if(!TextUtils.isEmpty(mYhjEditText.getText()))
                                            mYhjEditText.setSelection(mYhjEditText.getText().length());
                                        mSuggestions = Collections.emptyList();
                                        suggestionLayout.setVisibility(View.GONE);
                                        mLayoutKeyboardSetting.setVisibility(View.VISIBLE);
                                        suggestionSlimAdapter.updateData(mSuggestions);
                                        mInputTvView.setText("");
                                        mService.clearComposing();
                                    }else
                                        mService.pickSuggestionManually(data);
                                });
                    }
                }).
                attachTo(mSuggestionRecyclerView);

        // The close button on the icon bar and the one on the suggestion strip both call
        // swipeDown.
        findViewById(R.id.ic_keyboard_close).setOnClickListener(v->mService.swipeDown());
        findViewById(R.id.ic_keyboard_share).setOnClickListener(v->{
            BoardMgr.getInstance ().openBoard (BoardConstants.TYPE_SHARE);
        });
        findViewById(R.id.ic_keyboard_app).setOnClickListener(v->{
            BoardMgr.getInstance().closeBoard();
        });
        findViewById(R.id.ic_keyboard_setting).setOnClickListener(v->{
            BoardMgr.getInstance().openBoard(BoardConstants.TYPE_SETTING);
        });
        findViewById(R.id.ic_keyboard_switch).setOnClickListener(v->{
            BoardMgr.getInstance().openBoard(BoardConstants.TYPE_KEYBOARD_SWITCH);
        });
        closeSuggestion.setOnClickListener(v->mService.swipeDown());
        // Enters coupon mode with an empty field and the saved history, after closing any open
        // board.
        findViewById(R.id.ic_yhj).setOnClickListener(v->{
            BoardMgr.getInstance().closeBoard();
            TCAgent.onEvent(getContext(), "keyboard_coupon");
            yhjInput();
            showYhjSearchHistory();
        });
        // toastNoPermission only shows a message when the isJumpSuccess preference is false, and
        // the page opens in either case. FLAG_ACTIVITY_NEW_TASK lets startActivity run from a
        // context outside an activity, and together with CLEAR_TASK any existing task for the
        // activity is cleared first.
        findViewById(R.id.ic_book).setOnClickListener(v->{
            TCAgent.onEvent(mContext, "keyboard_book");
            toastNoPermission ();
            Intent intent = new Intent(getContext(), WebViewInputActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("_url_key", Constant.INSTANCE.getXIAO_SHUO_URL());
            intent.putExtra("_title_key", "小说");
            getContext().startActivity(intent);
        });
        // Same flow as the book button, with the game URL and title.
        findViewById(R.id.ic_game).setOnClickListener(v->{
            TCAgent.onEvent(mContext, "keyboard_game");
            toastNoPermission ();
            Intent intent = new Intent(getContext(), WebViewInputActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("_url_key", Constant.INSTANCE.getGAME_URL());
            intent.putExtra("_title_key", "游戏");
            getContext().startActivity(intent);
        });
        // Same flow as the book button, with the comic URL and title.
        findViewById(R.id.ic_manhua).setOnClickListener(v->{
            TCAgent.onEvent(mContext, "keyboard_comic");
            toastNoPermission ();
            Intent intent = new Intent(getContext(), WebViewInputActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("_url_key", Constant.INSTANCE.getMAN_HUA_URL());
            intent.putExtra("_title_key", "漫画");
            getContext().startActivity(intent);
        });
        mYhjEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }



            @Override
            public void afterTextChanged(Editable editable) {
                // A search is fired on every non-empty change, including the setText in the field's
                // click listener. Clearing the text in yhjInput does not reset isSearch or the button
                // label.
                String content = editable.toString().trim();
                // Whitespace-only text counts as empty. Because of this, clearing the field in
                // yhjInput or setIsYhj(false) never fires a search or changes the button.
                if (!TextUtils.isEmpty(content)) {
                    isSearch = true;
                    tvSearchCancel.setText("搜索");
                    autoSearch(content);
                }
            }
        });

        // Tapping the field enters coupon mode and refills it with historyKey, with the cursor
        // after it. Any exception there is swallowed, and the history is shown regardless.
        mYhjEditText.setOnClickListener(v -> {
            BoardMgr.getInstance ().closeBoard ();
            isYhj = true;
            mYhjContentView.setVisibility(VISIBLE);
            try {
                mYhjEditText.requestFocus();
                mYhjEditText.setText(historyKey);
                mYhjEditText.setSelection(historyKey.length());
            } catch (Exception e) {
            }
            showYhjSearchHistory();
        });
        // The clear icon empties the field and shows the history again without leaving coupon
        // mode.
        mYhjEditTextClear.setOnClickListener(view -> {
            yhjInput();
            showYhjSearchHistory();
        });

        tvSearchCancel.setOnClickListener(view -> {
            // The same button acts as search or cancel depending on isSearch, which afterTextChanged
            // and keyWorkClick toggle together with its label.
            if (isSearch) {
                //搜索
                TCAgent.onEvent(getContext(), "keyboard_coupon_search");
                yhjHistoryEmptyView.setVisibility(View.GONE);
                // Searches for the trimmed field text, which also saves it to history and opens
                // the coupon board.
                keyWorkClick(mYhjEditText.getText().toString().trim());
            } else {
                //取消
                BoardMgr.getInstance ().closeBoard ();
                yhjInput();
                showYhjSearchHistory();
            }
        });
        // Writing an empty string makes the next showYhjSearchHistory take its empty branch.
        tvClearHistory.setOnClickListener(view -> {
            yhjHistoryEmptyView.setVisibility(VISIBLE);
            App.current.sp.edit().putString("yhjSearchHistory", "").apply();
            mYhjSlimAdapter.updateData(Collections.emptyList());
        });
    }

    /**
     * Reads isJumpSuccess from the app's shared preferences and shows the permission message only
     * when it is false or absent. It does not stop its callers, which carry on afterwards.
     */
    public void toastNoPermission(){
        boolean isJump = App.current.sp.getBoolean("isJumpSuccess", false);
        if(!isJump){
            Toast.makeText(getContext(),Constant.INSTANCE.getHTTCJM_PERMISSION(), Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Runs a live search for typed text. The history empty view and the clear button are hidden
     * while results are pending or shown.
     */
    private void autoSearch(String content) {
        yhjHistoryEmptyView.setVisibility(View.GONE);
        tvClearHistory.setVisibility(View.GONE);
        fetchYhjData(content);
    }

    /**
     * Commits a keyword: it hides the list, saves the key to history and opens the coupon board
     * with the key under finalTxt. It is called from a history row tap and from the search button.
     */
    final void keyWorkClick(String key) {
        mYhjRecyclerView.setVisibility(View.GONE);
        tvClearHistory.setVisibility(View.GONE);
        // isYhj is cleared before the coupon board opens, so later setData calls go back to filling the
        // picture row.
        isYhj = false;
        // The pending live search is dropped so its result cannot refill the list after the board
        // opens.
        if (yhjSearchDisposable != null) yhjSearchDisposable.dispose();
        String keyword = App.current.sp.getString("yhjSearchHistory", "");
        // Whole entries are compared, so a key that is part of an earlier key is saved too. The
        // first save produces a leading comma, which showYhjSearchHistory skips.
        if (!(keyword + ",").contains("," + key + ",")) {
            App.current.sp.edit().putString("yhjSearchHistory", keyword + "," + key).apply();
        }
        Bundle bundle = new Bundle();
        bundle.putString("finalTxt", key);
        BoardMgr.getInstance().openBoard(BoardConstants.TYPE_COUPON, bundle);
        // The next tap of the field shows the searched key again.
        historyKey = key;
        // Empties yhjSearchList and the search adapter.
        clearSearchKeyData();
        isSearch = false;
        tvSearchCancel.setText("取消");
    }

    /**
     * Rebuilds the list from the comma-joined history in shared preferences, in saving order with
     * the oldest entry first.
     */
    private void showYhjSearchHistory() {
        mYhjRecyclerView.setVisibility(VISIBLE);
        try {
            tvClearHistory.setVisibility(View.VISIBLE);
            String keyString = App.current.sp.getString("yhjSearchHistory", "");
            if (!TextUtils.isEmpty(keyString)) {
                yhjHistoryEmptyView.setVisibility(View.GONE);
                // split drops trailing empty strings but keeps the leading one, so ",a,b" gives
                // ["", "a", "b"]. Empty entries are skipped below, and a key that itself contained
                // a comma shows up as several rows.
                List<String> allKeywords = Arrays.asList(keyString.split(","));
                if (allKeywords != null && allKeywords.size() > 0) {
                    List<JSONArray> datas = new ArrayList<>();
                    for (String s : allKeywords) {
                        if (TextUtils.isEmpty(s)) continue;
                        JSONArray array = new JSONArray();
                        array.put(s);
                        datas.add(array);
                    }
                    mYhjSlimAdapter.updateData(datas);
                } else {
                    yhjHistoryEmptyView.setVisibility(VISIBLE);

                }
            } else {
                yhjHistoryEmptyView.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters coupon mode with an empty field and an empty list. Emptying the text starts no
     * search, because the watcher ignores empty content.
     */
    private void yhjInput() {
        isYhj = true;
        mYhjContentView.setVisibility(VISIBLE);
        mYhjEditText.setText("");
        mYhjSlimAdapter.updateData(Collections.emptyList());
    }

    @SuppressLint("CheckResult")
    private void fetchYhjData(String key) {
        // Only the newest request is kept. The previous one is disposed before subscribing, so
        // results from a slower, earlier keystroke are dropped.
        if (yhjSearchDisposable != null) yhjSearchDisposable.dispose();
        YhjRequest.INSTANCE.searchKey(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new JsonArrayObserver() {
                    @Override
                    public void doOnSubscribe(Disposable disposable) {
                        yhjSearchDisposable = disposable;
                    }

                    @Override
                    protected void onSuccess(JSONArray data) {
                        // Every element must itself be a JSONArray; any other element throws, and
                        // the catch empties the list. An empty or null response clears
                        // yhjSearchList without refreshing the adapter or calling setData.
                        try {
                            yhjSearchList.clear();
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONArray one = (JSONArray) data.get(i);
                                    yhjSearchList.add(one);
                                }
                                mYhjRecyclerView.setVisibility(VISIBLE);
                                // The null arguments rely on isYhj being true, in which case
                                // setData only pushes yhjSearchList into the search adapter. If
                                // isYhj is false by then, the same call takes the empty-picture
                                // path and clears the picture row.
                                setData(null, null, "", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            clearSearchKeyData();
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // A failed request empties the result rows.
                        clearSearchKeyData();
                    }
                });
    }

    private void clearSearchKeyData() {
        yhjSearchList.clear();
        mYhjSlimAdapter.updateData(yhjSearchList);
    }

    public void setService(SoftKeyboard service){
        mService = service;
    }

    public boolean getIsYhj() {
        return isYhj;
    }

    public EditText getYhjInputEditText() {
        return mYhjEditText;
    }

    /**
     * Leaves coupon mode from outside: it cancels the live search, hides the panel, and empties
     * the field and the list. Passing true only sets the flag and does not show the panel.
     */
    public void setIsYhj(boolean isYhj) {
        this.isYhj = isYhj;
        if (!isYhj) {
            if (yhjSearchDisposable != null) yhjSearchDisposable.dispose();
            mYhjContentView.setVisibility(GONE);
            mYhjEditText.setText("");
            mYhjSlimAdapter.updateData(Collections.emptyList());
        }
    }

    /**
     * Refills the picture row for the current text. The caller's localPics list is shuffled in
     * place, so local pictures come in a new order on each call. When boutiquePics is null or
     * empty, the row is cleared and no local pictures are shown either.
     */
    public void setData(List<PictureTextBean> boutiquePics, List<AlbumBean> localPics, String text, String callingApp) {
        if (isYhj) {
            mYhjSlimAdapter.updateData(yhjSearchList);
            return;
        }
        mCallingApp = callingApp;
        List<AlbumBean> local = new ArrayList<>();
        if (localPics != null && !localPics.isEmpty()) {
            Collections.shuffle(localPics);
            local.addAll(localPics);
        }
        List<PictureTextBean> alldata = new ArrayList<>();
        if (boutiquePics == null || boutiquePics.isEmpty()) {
            slimAdapter.updateData(Collections.emptyList());
            return;
        }
        TCAgent.onEvent(App.current, "keyboard_showmeme");
        // With mUserScale 2, local [L0,L1,L2] and boutique [B0..B3]: times = ceil(3/2) = 2. i=0
        // adds L0, L1 and then B0; i=1 slices [2,3) for L2 and then adds B1. The remaining B2 and
        // B3 are appended, giving L0 L1 B0 L2 B1 B2 B3. With no local pictures, times is 0 and all
        // boutique pictures are appended.
        if (mUseLocal) {
            int times = (int) Math.ceil((double) local.size() / mUserScale);
            for (int i = 0; i < times; i++) {
                // l caps the slice end at the list size for the last, shorter run.
                int l = local.size() > mUserScale * (i+1) ?  mUserScale * (i+1) :local.size();
                for (AlbumBean localPic : local.subList(mUserScale * i, l)) {
                    PictureTextBean bean = new PictureTextBean();
                    bean.setLocal(true);
                    bean.setUrl(localPic.getUri());
                    alldata.add(bean);
                }
                if (boutiquePics.size() > i) {
                    alldata.add(boutiquePics.get(i));
                }
            }
            if (boutiquePics.size() > times) {
                alldata.addAll(boutiquePics.subList(times, boutiquePics.size()));
            }
        } else {
            // With mPlatformScale 2, boutique [B0..B4] and local [L0,L1]: times = ceil(5/2) = 3,
            // giving B0 B1 L0 B2 B3 L1 B4. Local pictures beyond the first times entries are left
            // out.
            int times = (int) Math.ceil((double) boutiquePics.size() / mPlatformScale);
            for (int i = 0; i < times; i++) {
                int l = boutiquePics.size() > mPlatformScale * (i+1) ?  mPlatformScale * (i+1) : boutiquePics.size();
                for (PictureTextBean boutiquePic : boutiquePics.subList(mPlatformScale * i, l)) {
                    alldata.add(boutiquePic);
                }
                if (local.size() > i) {
                    AlbumBean localPic = local.get(i);
                    PictureTextBean bean = new PictureTextBean();
                    bean.setLocal(true);
                    bean.setUrl(localPic.getUri());
                    alldata.add(bean);
                }
            }
        }
        // The text is written into every bean, including the caller's boutique beans, since those
        // are added by reference. The click handler reads it back for the watermark, for the
        // upload and for the length passed to the service.
        for (PictureTextBean pictureTextBean : alldata) {
            pictureTextBean.setText(text);
        }
        slimAdapter.updateData(alldata);
    }

    /**
     * Only stores the values; the picture row keeps its layout until the next setData.
     */
    public void updateConfig(int boutiqueScale, int localScale, boolean useLocalFirst) {
        mUseLocal = useLocalFirst;
        mPlatformScale = boutiqueScale;
        mUserScale = localScale;
    }

    /**
     * A non-null list, even an empty one, shows the strip and hides the icon bar; null does the
     * reverse. The list is copied, so later changes by the caller do not reach the adapter.
     * compose is shown in mInputTvView in both cases.
     */
    public void setSuggestions(String compose, List<String> suggestions, boolean completions, boolean typedWordValid) {
        if (null != suggestions) {
            mSuggestions = new ArrayList<>(suggestions);
            suggestionLayout.setVisibility(VISIBLE);
            mSuggestionRecyclerView.scrollToPosition(0);
            mLayoutKeyboardSetting.setVisibility(GONE);
        } else {
            mSuggestions = Collections.emptyList();
            suggestionLayout.setVisibility(GONE);
            mLayoutKeyboardSetting.setVisibility(VISIBLE);
        }
        suggestionSlimAdapter.updateData(mSuggestions);
        mInputTvView.setText(compose);
    }

    /**
     * Resets only the field. The adapter and the views stay as they are until the next
     * setSuggestions call or suggestion tap.
     */
    public void clear() {
        mSuggestions = Collections.emptyList();
    }

}
