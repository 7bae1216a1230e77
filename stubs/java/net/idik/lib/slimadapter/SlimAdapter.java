// Stand-in for SlimAdapter (net.idik.lib.slimadapter, not served on Maven Central): a RecyclerView
// adapter with one layout and injector per item class. An item's view type is the first registered
// injector for its class: the injector's type argument when its class declares one, else (Kotlin
// SAM lambdas carry none) a trial onInject with a do-nothing injector, where a ClassCastException
// means the item is not the injector's type. The choice is cached per item class.
package net.idik.lib.slimadapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import net.idik.lib.slimadapter.diff.SlimDiffUtil;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.Holder> {
    private final List<Integer> layouts = new ArrayList<>();
    private final List<SlimInjector> injectors = new ArrayList<>();
    private final List<Class<?>> types = new ArrayList<>();
    private final Map<Class<?>, Integer> viewTypes = new HashMap<>();
    private List<Object> data = new ArrayList<>();
    private SlimDiffUtil.Callback diffCallback;

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        layouts.add(layoutRes);
        injectors.add(injector);
        types.add(typeOf(injector));
        return this;
    }

    public SlimAdapter enableDiff(SlimDiffUtil.Callback callback) {
        diffCallback = callback;
        return this;
    }

    public SlimAdapter attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    public List<?> getData() {
        return data;
    }

    /** Shows a copy of the given list; with a diff callback only the changed rows are updated. */
    public SlimAdapter updateData(List<?> newData) {
        final List<Object> old = data;
        final List<Object> fresh = newData == null ? new ArrayList<>() : new ArrayList<>(newData);
        data = fresh;
        if (diffCallback == null) {
            notifyDataSetChanged();
            return this;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return fresh.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPos, int newPos) {
                return diffCallback.areItemsTheSame(old.get(oldPos), fresh.get(newPos));
            }

            @Override
            public boolean areContentsTheSame(int oldPos, int newPos) {
                return diffCallback.areContentsTheSame(old.get(oldPos), fresh.get(newPos));
            }
        }).dispatchUpdatesTo(this);
        return this;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        Class<?> itemClass = item == null ? null : item.getClass();
        Integer viewType = viewTypes.get(itemClass);
        if (viewType != null) return viewType;
        for (int i = 0; i < injectors.size(); i++) {
            if (accepts(i, item)) {
                viewTypes.put(itemClass, i);
                return i;
            }
        }
        throw new IllegalStateException("No SlimInjector registered for " + itemClass);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        injectors.get(getItemViewType(position)).onInject(data.get(position), holder.injector);
    }

    // Unlike SlimAdapter, which runs an injector only to bind a row, an injector whose class
    // declares no SlimInjector type argument is run here on the item with an empty Injector during
    // getItemViewType. Its view calls do nothing, but any other work in its body runs too. Because
    // the result is cached per item class, this trial happens only for the first item of each
    // class, once for each injector tried before one matches.
    private boolean accepts(int index, Object item) {
        Class<?> type = types.get(index);
        if (type != null) return type.isInstance(item);
        try {
            injectors.get(index).onInject(item, new Injector(null));
            return true;
        } catch (ClassCastException e) {
            return false;
        }
    }

    private static Class<?> typeOf(Object injector) {
        for (Type t : injector.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == SlimInjector.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                if (arg instanceof Class) return (Class<?>) arg;
            }
        }
        return null;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final Injector injector;

        Holder(View itemView) {
            super(itemView);
            injector = new Injector(itemView);
        }
    }

    /** Acts on the views of one item; with no root view it does nothing (used for the type trial). */
    static class Injector implements IViewInjector<Injector> {
        private final View root;
        private final SparseArray<View> views = new SparseArray<>();

        Injector(View root) {
            this.root = root;
        }

        private View find(int id) {
            if (root == null) return null;
            View view = views.get(id);
            if (view == null) views.put(id, view = root.findViewById(id));
            return view;
        }

        @Override
        public <V extends View> Injector with(int id, Action<V> action) {
            View view = find(id);
            if (view != null) action.action((V) view);
            return this;
        }

        @Override
        public Injector text(int id, CharSequence text) {
            return with(id, (TextView view) -> view.setText(text));
        }

        @Override
        public Injector clicked(int id, View.OnClickListener listener) {
            return with(id, view -> view.setOnClickListener(listener));
        }

        @Override
        public Injector longClicked(int id, View.OnLongClickListener listener) {
            return with(id, view -> view.setOnLongClickListener(listener));
        }

        @Override
        public Injector selected(int id, boolean selected) {
            return with(id, view -> view.setSelected(selected));
        }

        @Override
        public Injector visibility(int id, int visibility) {
            return with(id, view -> view.setVisibility(visibility));
        }
    }
}
