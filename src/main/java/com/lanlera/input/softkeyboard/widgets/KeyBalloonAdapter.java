/*
 * A RecyclerView adapter that shows a list of strings as cells with one selected position. The
 * selection is shown through each TextView's enabled state: onBindViewHolder enables only the cell
 * at selectPosition, and the state-list text color and background built in onCreateViewHolder
 * switch with it. setData copies the given list and puts the selection back to 0; setSelect moves
 * the selection. Both rebind every cell.
 */
package com.lanlera.input.softkeyboard.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cb.xlibrary.utils.XDensityUtils;

import com.lanlera.input.R;
import com.lanlera.input.app.App;
import com.lanlera.input.utils.ColorUtil;
import com.lanlera.input.utils.DrawableUtil;

import java.util.ArrayList;
import java.util.List;

public class KeyBalloonAdapter  extends RecyclerView.Adapter<KeyBalloonAdapter.ViewHolder> implements View.OnClickListener {

	public  class ViewHolder extends RecyclerView.ViewHolder{

		View view;
		TextView text;
		public ViewHolder(View view) {
			super(view);
			this.view = view;
			text = (TextView) view.findViewById(R.id.text);
		}
	}

	private Context mContext;

	public void setData(List<String> list){
		// The copy keeps later edits to the caller's list from changing what is shown.
		mList = new ArrayList<>();
		mList.addAll(list);
		selectPosition = 0;
		notifyDataSetChanged();
	}

	public void setSelect(int pos){
		this.selectPosition = pos;
		// Uses a full rebind so the previously selected cell is redrawn as unselected too.
		notifyDataSetChanged();
	}

	public int getSelect(){
		return selectPosition;
	}

	private List<String> mList;
	private int selectPosition = 0;


	public KeyBalloonAdapter(){
		mContext = App.current;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static final int ITEM_WIDTH = 30;
	private static final int ITEM_HEIGHT = 50;

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_balloon_item_layout, parent, false);
		ViewHolder vh = new ViewHolder(v);
		// The adapter handles clicks itself, reading the position that onBindViewHolder stores as
		// a tag.
		vh.itemView.setOnClickListener(this);

		vh.text.setTextColor(ColorUtil.createEnabledDisabledColor(Color.WHITE, 0xff3c4048));

		// The background and text color come from two-state helpers, so a cell's look is switched
		// at bind time only through setEnabled.
		StateListDrawable drawable = DrawableUtil.createNormalDisableDrawable(
				DrawableUtil.createShapeDrawable(0xff3399ff, XDensityUtils.dp2px(mContext, 4f)),
				new ColorDrawable(Color.TRANSPARENT));
		vh.text.setBackground(drawable);
		return vh;
	}



	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// Stores the position on the item view so the click handler can read it back.
		holder.itemView.setTag(R.id.id_view_position, position);
		holder.text.setText(mList.get(position));
		if (selectPosition == position){
			holder.text.setEnabled(true);
		}else{
			holder.text.setEnabled(false);
		}



	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	public String getItem(int i){
		return mList.get(i);
	}

	@Override
	public void onClick(View view) {
		try{
			Integer pos = (Integer) view.getTag(R.id.id_view_position);
		}catch (Exception e){}
	}


}
