// Stand-in for RecyclerViewDivider 2.x (com.fondesa.recyclerviewdivider, not served on Maven Central
// in that API): the space form only. Leaves size px after each item (each row of a grid), none after
// the last one when hideLastDivider() is set, and splits the gaps between grid columns evenly.
// Nothing is drawn.
package com.fondesa.recyclerviewdivider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int size;
    private final boolean hideLast;

    private RecyclerViewDivider(int size, boolean hideLast) {
        this.size = size;
        this.hideLast = hideLast;
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public void addTo(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == RecyclerView.NO_POSITION || count == 0) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spans = 1, span = 0, spanSize = 1, row = position, lastRow = count - 1;
        if (lm instanceof GridLayoutManager) {
            spans = ((GridLayoutManager) lm).getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) lm).getSpanSizeLookup();
            span = lookup.getSpanIndex(position, spans);
            spanSize = lookup.getSpanSize(position);
            row = lookup.getSpanGroupIndex(position, spans);
            lastRow = lookup.getSpanGroupIndex(count - 1, spans);
        }
        boolean vertical = !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        int after = hideLast && row == lastRow ? 0 : size;
        int start = span * size / spans, end = size - (span + spanSize) * size / spans;
        if (vertical) outRect.set(start, 0, end, after);
        else outRect.set(0, start, after, end);
    }

    public static class Builder {
        private int size;
        private boolean hideLast;

        public Builder hideLastDivider() {
            hideLast = true;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        /** The divider is space only; that is the only form this stand-in has. */
        public Builder asSpace() {
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(size, hideLast);
        }
    }
}
