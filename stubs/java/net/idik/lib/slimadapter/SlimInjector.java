// Stand-in for SlimAdapter's SlimInjector (net.idik.lib.slimadapter, not served on Maven Central).
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public interface SlimInjector<T> {
    // IViewInjector<?> rather than raw: Kotlin then keeps the view type of with<V> lambdas; Java
    // overrides taking the raw IViewInjector still override this.
    void onInject(T data, IViewInjector<?> injector);
}
