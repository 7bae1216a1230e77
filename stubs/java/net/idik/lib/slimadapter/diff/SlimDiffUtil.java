// Stand-in for SlimAdapter's SlimDiffUtil (net.idik.lib.slimadapter, not served on Maven Central):
// the item comparison that SlimAdapter.updateData hands to androidx DiffUtil.
package net.idik.lib.slimadapter.diff;

public class SlimDiffUtil {
    public interface Callback {
        boolean areItemsTheSame(Object oldItem, Object newItem);

        boolean areContentsTheSame(Object oldItem, Object newItem);
    }
}
