/*
 * Drives a long-press popup for picking one of several strings by sliding a finger. down() stores
 * the touch point, the pressed view and the list, then starts a timer set to the system long-press
 * timeout. If the press is still held when the timer finishes, processLongPress selects item 0,
 * places the popup above the pressed view and shows it over the candidate view. move() turns
 * horizontal travel from the down point into a selected index, and up() dismisses the popup and
 * reports the final choice. The listener gets each change with isSelect false and the release with
 * true.
 */
package com.lanlera.input.softkeyboard.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cb.xlibrary.utils.XDensityUtils;

import com.lanlera.input.R;
import com.lanlera.input.app.App;
import com.lanlera.input.softkeyboard.managers.CandidateMgr;
import com.lanlera.input.utils.DrawableUtil;

import java.util.List;

public class KeyboardBalloon {

	RecyclerView listView;
	KeyBalloonAdapter adapter = new KeyBalloonAdapter();



	Point mDownPoint;
	View mDownView;
	Point mAnchorPoint;
	//锚点View，即按下的View
	private View mAnchorView;


	private int mSelectPos = 0;

	private boolean isDown = false;
	private boolean isLongPressed = false;

	private Context mContext;

	private int mWindowWidth; // 弹窗的宽和高
	private int mWindowHeight;

	//弹窗的内容View
	View mContainer;


	LayoutInflater mInflater;

	public interface onItemUp{
		void onItemSelect(int index, String value, boolean isSelect);
	}

	private onItemUp mListener;

	/**
	 * The interval and the duration are both the long-press timeout, so onFinish fires once after
	 * that delay; isDown skips the popup if the press has already ended.
	 */
	private CountDownTimer mLongPressTimer = new CountDownTimer(ViewConfiguration.getLongPressTimeout(), ViewConfiguration.getLongPressTimeout()) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			if (isDown){
				processLongPress();
			}
		}
	};

	public boolean isDown(){
		return isDown;
	}

	public void setOnItemUp(onItemUp listener){
		mListener = listener;
	}

	private void processLongPress(){
		isLongPressed = true;
		mAnchorView = mDownView;
		int[] xyPopupPositon = new int[2]; //距离窗口的位置、偏移量
		int[] xyAnchorPosition = new int[2]; //控件距离窗口的偏移量

		mSelectPos = 0;
		adapter.setSelect(mSelectPos);
		if (mListener != null) mListener.onItemSelect(mSelectPos, adapter.getItem(mSelectPos), false);

		CandidateMgr.getInstance().getCandidateView().getLocationInWindow(xyPopupPositon);//获取parentX, parentY: 要显示到parent的哪个位置
		mAnchorView.getLocationInWindow(xyAnchorPosition);//获取anchorX, anchorY: 锚点控件在窗口中的位置

		// Centers the popup over the anchor and puts its bottom edge at the anchor's top. An
		// anchor at x 300 with width 40, the candidate view at 0 and a 280 px window give x = 300
		// - 140 + 20 = 180, a window from 180 to 460 whose middle matches the anchor's middle at
		// 320.
		mAnchorPoint = new Point(xyAnchorPosition[0] + xyPopupPositon[0] - mWindowWidth / 2 + mAnchorView.getWidth() / 2,
				xyAnchorPosition[1] + xyPopupPositon[1] - mWindowHeight);

		if (mOnShowRunnable != null){
			mOnShowRunnable.run();
		}
		mPopupWindow.showAtLocation(CandidateMgr.getInstance().getCandidateView(), Gravity.TOP | Gravity.LEFT, mAnchorPoint.x, mAnchorPoint.y);
	}

	Runnable mOnShowRunnable;
	public void setOnShow(Runnable onShow){
		mOnShowRunnable = onShow;
	}

	private PopupWindow mPopupWindow;
	public KeyboardBalloon(){
		mContext = App.current;
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(false);
		// With clipping off, the popup may extend past the screen edge; it neither takes focus nor
		// asks for an input method.
		mPopupWindow.setClippingEnabled(false);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		mInflater = LayoutInflater.from(mContext);
		mContainer = mInflater.inflate(R.layout.voice_balloon_layout, null);
		listView = (RecyclerView)mContainer.findViewById(R.id.listView);

		GradientDrawable gradientDrawable = DrawableUtil.createShapeDrawable(Color.WHITE,
			XDensityUtils.dp2px(mContext, 5f), Color.WHITE, 1);
		listView.setBackground(gradientDrawable);

		LinearLayoutManager manger = new LinearLayoutManager(mContext);
		manger.setOrientation(LinearLayoutManager.HORIZONTAL);
		listView.setLayoutManager(manger);
		listView.setAdapter(adapter);

		// The window size is given in dp and converted with the screen density.
		mWindowHeight = XDensityUtils.dp2px(mContext, WINDOW_HEIGHT);
		mWindowWidth = XDensityUtils.dp2px(mContext, WINDOW_WIDTH);
		mPopupWindow.setHeight(mWindowHeight);
		mPopupWindow.setWidth(mWindowWidth);

		mPopupWindow.setContentView(mContainer);

	}

	private static final int WINDOW_WIDTH = 140;
	private static final int WINDOW_HEIGHT = 70;


	public boolean isShowing(){
		return mPopupWindow.isShowing();
	}

	public void dismiss(){
		if (mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}

	public void down(Point point, View view, List<String> list){
		mDownPoint = point;
		mDownView = view;
		isDown = true;
		//准备数据
		adapter.setData(list);

		//已经显示的话先关闭
		if (mPopupWindow.isShowing()) mPopupWindow.dismiss();
		// The popup only appears if up() or cancelLongPress() does not come before the timer
		// finishes.
		mLongPressTimer.start();
	}
	public void move(Point point){
		if (!isLongPressed) return;
		if (listView == null || listView.getWidth() == 0) return;
		if (!mPopupWindow.isShowing()) return;

		int dx = point.x - mDownPoint.x;
		float listWidth = listView.getWidth();
		int size = adapter.getItemCount();

		if (listWidth == 0 || size == 0) return;
		float itemWidth = listWidth/ size;

		if (dx <= 0 || dx >= listWidth) return;
		// Each item gets an equal share of the list width: 300 px over 3 items gives 100 px, so a
		// 250 px drag from the down point selects index 2. Travel that is zero, leftward or past
		// the width returned early above, so the previous choice stays.
		int index = (int)(dx / itemWidth);
		// The listener only hears about real changes of selection.
		if (mSelectPos != index){
			mSelectPos = index;
			adapter.setSelect(mSelectPos);
			if (mListener != null) mListener.onItemSelect(mSelectPos, adapter.getItem(mSelectPos), false);
		}
	}

	public void up(){
		cancelLongPress();
		// Only a press that reached the popup reports a choice; a short tap dismisses nothing and
		// calls no listener.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			adapter.setSelect(mSelectPos);
			if (mListener != null) mListener.onItemSelect(mSelectPos, adapter.getItem(mSelectPos), true);
		}
	}

	public void cancelLongPress(){
		isLongPressed = false;
		isDown = false;
		// Stopping the timer keeps onFinish from showing the popup after a release or cancel.
		mLongPressTimer.cancel();
	}

	
}
