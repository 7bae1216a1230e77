/*
 * Holds one RecyclerView row and caches its child views by id, so getView searches the row's
 * hierarchy only once per id.
 */
package cb.xlibrary.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class XViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public XViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Finds a view of the item by id, once per id; later calls return the cached view.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // An id that isn't found caches null, so later calls search again. The cast is
            // unchecked, so a wrong T shows up as a ClassCastException in the caller.
            mViews.put(id, view);
        }
        return (T) view;
    }
}
