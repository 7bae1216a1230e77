// Stand-in for SlimAdapter's IViewInjector (net.idik.lib.slimadapter, not served on Maven Central):
// sets up the views of one bound item by id. Action is also a View.OnClickListener, so an Action
// can be handed to clicked() (CouponBoard does so).
package net.idik.lib.slimadapter.viewinjector;

import android.view.View;

public interface IViewInjector<VI extends IViewInjector> {
    interface Action<V extends View> extends View.OnClickListener {
        void action(V view);

        @SuppressWarnings("unchecked")
        @Override
        default void onClick(View v) {
            action((V) v);
        }
    }

    <V extends View> VI with(int id, Action<V> action);

    VI text(int id, CharSequence text);

    VI clicked(int id, View.OnClickListener listener);

    VI longClicked(int id, View.OnLongClickListener listener);

    VI selected(int id, boolean selected);

    VI visibility(int id, int visibility);
}
