/*
 * Backs a RecyclerView with a private copy of a list of T and turns each element into one row,
 * inflated from a single layout and handed to the subclass's bindData. Item count and view type
 * both come from isEmptyShown. An empty list with the empty view enabled therefore gives one
 * TYPE_EMPTY row that never reaches bindData; otherwise there is one TYPE_ITEM row per element.
 * Each holder gets its click handler once, which reports the holder's position at click time.
 * Every change to the items or the empty flag calls notifyDataSetChanged, so all rows are rebound.
 */
package cb.xlibrary.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cb.xlibrary.utils.XDensityUtils;

/**
 * One-layout adapter: every item is inflated from the layout given to the constructor and bound in
 * bindData. While the list is empty and the empty view is enabled (the default), a single
 * "暂无数据" row is shown instead.
 */
public abstract class XRecyclerViewAdapter<T> extends RecyclerView.Adapter<XViewHolder> {
    /**
     * Negative, so it can never equal TYPE_ITEM; onCreateViewHolder and onBindViewHolder tell the
     * two kinds of row apart by these values.
     */
    private static final int TYPE_EMPTY = -1;
    private static final int TYPE_ITEM = 0;

    /**
     * Owned by the adapter: later changes to a caller's list don't show until it is passed to
     * setDataLists again.
     */
    private final List<T> mDataLists = new ArrayList<>();
    private final int mLayoutId;
    private boolean mEnableEmpty = true;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Gives the RecyclerView a vertical LinearLayoutManager when it has none (a layout manager set
     * in XML is kept) and sets this adapter on it.
     */
    public XRecyclerViewAdapter(RecyclerView recyclerView, @LayoutRes int layoutId) {
        mLayoutId = layoutId;
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.setAdapter(this);
    }

    /**
     * Called only for TYPE_ITEM rows, where position is also the index into the items.
     */
    public abstract void bindData(XViewHolder holder, T data, int position);

    /**
     * Replaces the items with a copy of the given list.
     */
    public void setDataLists(List<T> dataLists) {
        mDataLists.clear();
        // A null list leaves the adapter empty, which shows the empty row while it is enabled.
        if (dataLists != null) {
            mDataLists.addAll(dataLists);
        }
        notifyDataSetChanged();
    }

    /**
     * Indexes the items only: while the empty row is shown, there is no item 0 and ArrayList.get
     * throws IndexOutOfBoundsException.
     */
    public T getItem(int position) {
        return mDataLists.get(position);
    }

    public void setEnableEmpty(boolean enableEmpty) {
        mEnableEmpty = enableEmpty;
        notifyDataSetChanged();
    }

    public void clear() {
        mDataLists.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private boolean isEmptyShown() {
        return mEnableEmpty && mDataLists.isEmpty();
    }

    @Override
    public int getItemCount() {
        // No items with the empty view enabled gives 1; with it disabled, 0; three items give 3
        // either way.
        return isEmptyShown() ? 1 : mDataLists.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyShown() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @NonNull
    @Override
    public XViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            TextView emptyView = new TextView(parent.getContext());
            emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // At density 2.0 this is 48 px on every side.
            int padding = XDensityUtils.dp2px(parent.getContext(), 24);
            emptyView.setPadding(padding, padding, padding, padding);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setTextColor(Color.GRAY);
            emptyView.setText("暂无数据");
            return new XViewHolder(emptyView);
        }
        // attachToRoot is false so the RecyclerView adds the view itself, while parent still
        // supplies the layout params from the XML.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        final XViewHolder holder = new XViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                // NO_POSITION marks a holder whose item was removed or not yet laid out since the
                // last notify; such clicks are dropped, and so is every click while no listener is
                // set.
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull XViewHolder holder, int position) {
        // The empty row is a plain TextView with nothing to bind.
        if (getItemViewType(position) == TYPE_ITEM) {
            bindData(holder, mDataLists.get(position), position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
