/*
 * Drives the vertical candidate list of the nine-key keyboard, switching between five fixed
 * Chinese punctuation marks and a sorted list of composing candidates. init must run first,
 * because it creates the adapter that setSymbolMode, setComposingMode and
 * setNineKeyVerticalCandidateArr all write to. Taps arrive in two ways: from row clicks in the
 * adapter, which carry their position as a tag, or from onClick on the candidate buttons, matched
 * by id. Both paths end in handleIndex. It either confirms a candidate through ComposingMgr or
 * sends a punctuation character to the IMS's onKey. isComposingMode is shared state, read by
 * handleIndex to pick the action and by the adapter to pick the text size.
 */
package com.lanlera.input.softkeyboard.candidates;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlera.input.R;
import com.lanlera.input.app.App;
import com.lanlera.input.softkeyboard.keys.KeyDrawableUtil;
import com.lanlera.input.softkeyboard.managers.ComposingMgr;
import com.lanlera.input.softkeyboard.managers.InputEngine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NineKeyVerticalCandidate implements View.OnClickListener {
    RecyclerView recyclerView;

    /**
     * Kept parallel to chineseSymbolNameList: index i in the displayed names is sent as the
     * character at index i here.
     */
    private static final char[] chineseSymbolKeyCodeList = new char[]{'，', '。', '？', '！', '…',};
    private static final String[] chineseSymbolNameList = new String[]{"，", "。", "？", "！", "…",};


    /**
     * Taken from App.current when the object is constructed; the adapter uses it to load its font
     * asset.
     */
    private Context mContext = App.current;
    private CustomAdapter themeAdapter;
    private static String[] sEmptyArr = new String[0];
    /**
     * Starts as the shared empty array, so length checks and the adapter never see null before
     * candidates arrive.
     */
    private String[] mNineKeyVerticalCandidateArr = sEmptyArr;
    private boolean isComposingMode = false;

    /**
     * The adapter must exist before initView attaches it to the list found in the given keyboard
     * layout.
     */
    public void init(View v) {
        themeAdapter = new CustomAdapter(mContext);
        recyclerView = v.findViewById(R.id.candidate_list_bg);
        initView(recyclerView);
    }


    public void setSymbolMode() {
        isComposingMode = false;
        themeAdapter.setData(chineseSymbolNameList);
    }

    public void setComposingMode() {
        isComposingMode = true;
        themeAdapter.setData(mNineKeyVerticalCandidateArr);
    }

    @Override
    public void onClick(View view) {
        int index = getViewIndex(view);
        handleIndex(index);
    }

    /**
     * Maps the five candidate buttons to indexes 0 to 4; any other id gives -1, which handleIndex
     * ignores.
     */
    public int getViewIndex(View view) {
        int index = -1;
        switch (view.getId()) {
            case R.id.btn_candidate_1:
                index = 0;
                break;
            case R.id.btn_candidate_2:
                index = 1;
                break;
            case R.id.btn_candidate_3:
                index = 2;
                break;
            case R.id.btn_candidate_4:
                index = 3;
                break;
            case R.id.btn_candidate_5:
                index = 4;
                break;
        }
        return index;
    }

    private void handleIndex(int index) {
        if (index < 0) {
            return;
        }
        if (isComposingMode) {
            if (!ComposingMgr.getInstance().getInput().isEmpty()) {
                // While composing input exists, an index past the end of the candidate list is
                // ignored.
                if (index >= mNineKeyVerticalCandidateArr.length) {
                    return;
                }
            }
            ComposingMgr.getInstance().confirmInput(mNineKeyVerticalCandidateArr[index]);
        } else {
            if (index >= chineseSymbolKeyCodeList.length) {
                return;
            }
            // Sends the punctuation character through the IMS's onKey as its key code, with null
            // as the second argument, as a key press would.
            InputEngine.getInstance().getIMS().onKey(chineseSymbolKeyCodeList[index], null);
        }
    }

    /**
     * Null or empty input becomes the shared empty array; otherwise the candidates are ordered
     * longest first, with ties in String.compareTo order. Example: {"c","ab","aa"} becomes
     * {"aa","ab","c"}.
     */
    public void setNineKeyVerticalCandidateArr(String[] array) {
        if (array == null || array.length == 0) {
            mNineKeyVerticalCandidateArr = sEmptyArr;
        } else {
            // Arrays.asList is backed by the caller's array, so the sort also reorders the array
            // that was passed in.
            List<String> list = Arrays.asList(array);
            // Longest first, equal lengths in natural order
            Collections.sort(list, (String s1, String s2) -> {
                if (s1.length() > s2.length()) {
                    return -1;
                }
                if (s1.length() == s2.length()) {
                    return s1.compareTo(s2);
                }
                return 1;
            });
            // The sorted order is then copied into a new array, and that copy is what the list
            // shows.
            String[] arr = new String[array.length];
            list.toArray(arr);

            mNineKeyVerticalCandidateArr = arr;
        }
        // Always ends in composing mode, even for empty input, which leaves the list showing
        // nothing.
        setComposingMode();
    }

    private void initView(RecyclerView recyclerView) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(themeAdapter);
    }

    /**
     * mContainer is the whole row and receives clicks; text is the row's R.id.text child.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mContainer;
        TextView text;

        public ViewHolder(@NotNull View itemView) {
            super(itemView);
            mContainer = itemView;
            text = itemView.findViewById(R.id.text);
        }
    }

    /**
     * An inner class, so it can read the outer isComposingMode and call the outer handleIndex.
     */
    class CustomAdapter extends RecyclerView.Adapter<NineKeyVerticalCandidate.ViewHolder> implements View.OnClickListener {

        Typeface mTypeFace;

        CustomAdapter(Context context) {
            // The font is loaded once per adapter and applied to each row when it is created.
            mTypeFace = Typeface.createFromAsset(context.getAssets(), "QSIndicator.ttf");
        }

        private String[] list = sEmptyArr;

        /**
         * Keeps the given array reference and redraws every row; the array is not copied.
         */
        public void setData(String[] list) {
            this.list = list;
            notifyDataSetChanged();
        }


        public String getItem(int position) {
            return list[position];
        }

        // Create new views (invoked by the layout manager)
        @NotNull
        @Override
        public NineKeyVerticalCandidate.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
            // Create a new view, which defines the UI of the list item
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nine_key_vertical_candidate_item, parent, false);

            NineKeyVerticalCandidate.ViewHolder viewHolder = new NineKeyVerticalCandidate.ViewHolder(view);
            // One adapter instance listens to every row; the row's position is read back from its
            // tag in onClick.
            viewHolder.mContainer.setOnClickListener(this);
            viewHolder.text.setBackground(KeyDrawableUtil.createCandidateItemCenterDrawable());
            viewHolder.text.setTypeface(mTypeFace);
            return viewHolder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(NineKeyVerticalCandidate.ViewHolder viewHolder, final int position) {
            // Each bind rewrites the row's position tag, so a recycled row reports its current
            // position when clicked.
            String str = list[position];
            // Get element from your dataset at this position and replace the
            // contents of the view with that element
            viewHolder.mContainer.setTag(R.id.id_view_position, position);
            viewHolder.text.setText(str);
            // Composing candidates are drawn at 15dip, punctuation marks at 20dip.
            if (isComposingMode) {
                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return list.length;
        }

        @Override
        public void onClick(View view) {
            Integer position;
            // A tag that is not an Integer throws here, and the click is then dropped.
            try {
                position = (Integer) view.getTag(R.id.id_view_position);
            } catch (Exception e) {
                return;
            }
            handleIndex(position);
        }
    }
}
