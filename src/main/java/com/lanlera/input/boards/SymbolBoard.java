/*
 * Drives a symbol-picker panel inside the keyboard: a five-column RecyclerView grid of
 * punctuation, with Chinese and English tabs, a delete key and a back key. The constructor finds
 * the views in the given layout and registers itself as their click listener. It then calls init,
 * which styles the buttons and fills the grid with the list for the keyboard's current language
 * type. Tab clicks swap the array held by the one shared adapter. Tapping a cell commits that
 * symbol through InputEngine, delete removes one character, and back asks BoardMgr to close the
 * board.
 */
package com.lanlera.input.boards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cb.xlibrary.utils.XDensityUtils;

import com.lanlera.input.R;
import com.lanlera.input.softkeyboard.constants.LanguageType;
import com.lanlera.input.softkeyboard.managers.InputEngine;
import com.lanlera.input.softkeyboard.managers.KeyboardMgr;
import com.lanlera.input.utils.DrawableUtil;

import org.jetbrains.annotations.NotNull;

public class SymbolBoard implements IBoard, View.OnClickListener {
    /**
     * Full-width Chinese punctuation. Every entry is a single character, so under the span lookup
     * in init each cell takes one column.
     */
    private static final String mChineseList[] = new String[]{
            "，", "。", "？", "！", "：", "；", "…", "…",
            "～", "“", "”", "、", "（", "）", "—", "‘", "’", "·",
            "@", "＆", "＊", "＃", "《", "》", "￥",
            "〈", "〉", "＄", "［", "］", "￡",
            "｛", "｝", "￠", "【", "】", "％",
            "〖", "〗", "／",
            "〔", "〕", "＼", "『", "』", "＾",
            "「", "」",
            "｜", "﹂", "—", "｀", "．",
    };

    /**
     * Symbols for the English tab. Like the Chinese array, every entry is a single character.
     */
    private static final String mEnglishList[] = new String[]{
            ",", ".", "?", "!", ":", ";", "…",
            "~", "_", "-", "\"", "'", "/", "@",
            "*", "+", "(", ")", "<", ">",
            "{", "}", "[", "]",
            "(", ")", "<", ">",
            "{", "}", "[", "]", "=",
            "%", "&", "$", "|", "\\", "♀", "♂", "#",
            "¥", "£", "¢", "€", "^", "`",
    };

    private Context mContext;
    private View mChineseBtn;
    private View mEnglishBtn;
    private View mDeleteBtn;
    private View mBackBtn;
    private RecyclerView mSymbolGrid;

    /**
     * One adapter serves both tabs: onClick replaces its array rather than building a new adapter,
     * and the span lookup reads whichever array it holds at the time.
     */
    private CustomGridAdapter adapter;

    public SymbolBoard(Context context, View v) {
        mContext = context;
        mSymbolGrid = v.findViewById(R.id.symbol_list);
        mChineseBtn = v.findViewById(R.id.chinese);
        mEnglishBtn = v.findViewById(R.id.english);
        mDeleteBtn = v.findViewById(R.id.delete);
        mBackBtn = v.findViewById(R.id.back);

        mEnglishBtn.setOnClickListener(this);
        mChineseBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        // init must run after the lookups above, because it styles these views and attaches the
        // adapter to the grid.
        init();
    }

    @Override
    public void open(Bundle bd) {

    }

    @Override
    public void close() {

    }

    private void init() {
        // The tabs use the select variant because their look has to follow the setSelected calls
        // made below and in onClick; delete and back only need a press variant.
        mChineseBtn.setBackground(DrawableUtil.createNormalSelectDrawable(
                DrawableUtil.createShapeDrawable(Color.WHITE, XDensityUtils.dp2px(mContext, 5)),
                DrawableUtil.createShapeDrawable(0xFFEBB90D, XDensityUtils.dp2px(mContext, 5))));

        mEnglishBtn.setBackground(DrawableUtil.createNormalSelectDrawable(
                DrawableUtil.createShapeDrawable(Color.WHITE, XDensityUtils.dp2px(mContext, 5)),
                DrawableUtil.createShapeDrawable(0xFFEBB90D, XDensityUtils.dp2px(mContext, 5))));

        mDeleteBtn.setBackground(DrawableUtil.createNormalPressDrawable(
                DrawableUtil.createShapeDrawable(Color.WHITE, XDensityUtils.dp2px(mContext, 5)),
                DrawableUtil.createShapeDrawable(0xFFA6A6A6, XDensityUtils.dp2px(mContext, 5))));

        mBackBtn.setBackground(DrawableUtil.createNormalPressDrawable(
                DrawableUtil.createShapeDrawable(Color.WHITE, XDensityUtils.dp2px(mContext, 5)),
                DrawableUtil.createShapeDrawable(0xFFA6A6A6, XDensityUtils.dp2px(mContext, 5))));

        // The starting tab comes from the keyboard's language at construction time: Chinese for
        // TYPE_CHINESE, English for any other type.
        if (KeyboardMgr.getInstance().getCurrentLanguageType() == LanguageType.TYPE_CHINESE) {
            adapter = new CustomGridAdapter(mChineseList);
            mChineseBtn.setSelected(true);
            mEnglishBtn.setSelected(false);
        } else {
            adapter = new CustomGridAdapter(mEnglishList);
            mEnglishBtn.setSelected(true);
            mChineseBtn.setSelected(false);
        }

        // A 2dp gap, applied on all four sides of each cell by the decoration below.
        final int mSpace = XDensityUtils.dp2px(mContext, 2);
        // Five columns, with each cell's span chosen by text length: a one-character symbol such
        // as "，" spans 1, a 5-character string would span 2 and a 7-character one 3.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, 5);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItem(position).length() > 6) {
                    return 3;
                } else if (adapter.getItem(position).length() > 3) {
                    return 2;
                }
                return 1;
            }
        });

        // Removes an existing first decoration before adding this one, so the grid does not end up
        // with the spacing applied twice.
        if (mSymbolGrid.getItemDecorationCount() > 0) {
            mSymbolGrid.removeItemDecorationAt(0);
        }

        mSymbolGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull @NotNull Rect outRect, @NonNull @NotNull View view, @NonNull @NotNull RecyclerView parent, @NonNull @NotNull RecyclerView.State state) {
                outRect.left = mSpace;
                outRect.right = mSpace;
                outRect.bottom = mSpace;
                outRect.top = mSpace;
                // The first five positions fill the top row when each cell spans one column, and
                // they get double top spacing: with 2dp, that is 4dp above the top row and 2dp
                // elsewhere.
                if (parent.getChildAdapterPosition(view) < 5) {
                    outRect.top = mSpace * 2;
                } else {
                    outRect.top = mSpace;
                }
            }
        });
        mSymbolGrid.setLayoutManager(mGridLayoutManager);
        mSymbolGrid.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // A tab click sets both selected states together so exactly one tab looks active, then
        // swaps the adapter's array.
        switch (v.getId()) {
            case R.id.chinese:
                mChineseBtn.setSelected(true);
                mEnglishBtn.setSelected(false);
                adapter.setList(mChineseList);
                break;
            case R.id.english:
                mEnglishBtn.setSelected(true);
                mChineseBtn.setSelected(false);
                adapter.setList(mEnglishList);
                break;
            case R.id.delete:
                InputEngine.getInstance().deleteOneChar();
                break;
            case R.id.back:
                BoardMgr.getInstance().closeBoard();
                break;
        }
    }

    /**
     * Binds a string array to grid cells. Each cell view stores its bound position as a tag, so
     * one shared click listener can find the symbol to commit.
     */
    class CustomGridAdapter extends RecyclerView.Adapter<CustomGridAdapter.ViewHolder> implements View.OnClickListener {
        private String[] list;

        public CustomGridAdapter(String[] list) {
            this.list = list;
        }

        public String getItem(int position) {
            return list[position];
        }

        /**
         * The array is kept by reference, not copied. notifyDataSetChanged makes the grid rebind
         * every cell, since the new array can differ in both length and content.
         */
        public void setList(String[] s) {
            list = s;
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View mContainer;
            public TextView mTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.mContainer = itemView;
                mTextView = itemView.findViewById(R.id.text);
            }
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.symbol_grid_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            // A new two-state drawable is built for each created cell view: white normally, with a
            // translucent dark second shape.
            StateListDrawable drawable = DrawableUtil.createNormalPressDrawable(
                    DrawableUtil.createShapeDrawable(Color.WHITE, XDensityUtils.dp2px(mContext, 5)),
                    DrawableUtil.createShapeDrawable(0x1A000000, XDensityUtils.dp2px(mContext, 5)));
            viewHolder.mTextView.setBackground(drawable);

            // The listener is attached once per created view, not on every bind; the position it
            // needs comes from the tag set in onBindViewHolder.
            viewHolder.mContainer.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String info = list[position];
            // Set on every bind because recycled views move between positions: a view reused for
            // position 7 must report 7 when tapped.
            holder.mContainer.setTag(R.id.id_view_position, position);
            holder.mTextView.setText(info);
        }

        @Override
        public int getItemCount() {
            return list.length;
        }

        @Override
        public void onClick(View v) {
            Integer position;
            // If the tag is not an Integer the cast fails, and the tap is ignored.
            try {
                position = (Integer) v.getTag(R.id.id_view_position);
            } catch (Exception e) {
                return;
            }

            // Reads the array current at tap time, so after a tab switch the same position commits
            // the new tab's symbol.
            InputEngine.getInstance().commitString(list[position]);
        }
    }
}
