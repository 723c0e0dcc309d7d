/*
 * Binds the list layout. The static map assigns twelve view ids to slots 1 to 12, and the
 * constructor casts each slot into the base constructor's parameter order, so the slot numbers and
 * the cast positions must change together. A single dirty flag guarded by synchronized (this)
 * tracks whether a rebind is pending between invalidateAll and executeBindings.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.global.video.notime.R;
import com.views.MListView;

public class ListLayoutBinding extends AbstractListLayoutBinding
{
    /**
     * Maps a view id to its slot in the mapped array. The slot numbers must match the indices cast
     * in the private constructor, or views land in the wrong fields.
     */
    public static final SparseIntArray listViewIds;
    /**
     * Stays nonzero while a rebind is pending.
     */
    public long dirtyFlags;
    
    static {
        (listViewIds = new SparseIntArray()).put(R.id.left_arrow, 1);
        ListLayoutBinding.listViewIds.put(R.id.imgLine1, 2);
        ListLayoutBinding.listViewIds.put(R.id.kind_layout, 3);
        ListLayoutBinding.listViewIds.put(R.id.kind_list, 4);
        ListLayoutBinding.listViewIds.put(R.id.emptyType, 5);
        ListLayoutBinding.listViewIds.put(R.id.imgLine2, 6);
        ListLayoutBinding.listViewIds.put(R.id.channelLayout, 7);
        ListLayoutBinding.listViewIds.put(R.id.editLiveFav, 8);
        ListLayoutBinding.listViewIds.put(R.id.chal_list, 9);
        ListLayoutBinding.listViewIds.put(R.id.emptyChannel, 10);
        ListLayoutBinding.listViewIds.put(R.id.imgLine3, 11);
        ListLayoutBinding.listViewIds.put(R.id.right_arrow, 12);
    }
    
    public ListLayoutBinding(final DataBindingComponent dataBindingComponent, final View view) {
        // The 13 sizes the array as slot 0 for the root plus the twelve mapped ids.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 13, ListLayoutBinding.listViewIds));
    }
    
    // Takes the views found through the id map; index 0 is the root.
    private ListLayoutBinding(final DataBindingComponent dataBindingComponent, final View view, final Object[] bindings) {
        // Example: bindings[9] is chal_list and becomes channelList, bindings[4] is kind_list and
        // becomes kindList, bindings[3] is kind_layout and becomes kindLayout, and bindings[0],
        // the root, becomes rootLayout.
        super(dataBindingComponent, view, 0, (MListView)bindings[9], (LinearLayout)bindings[7], (TextView)bindings[8], (TextView)bindings[10], (TextView)bindings[5], (ImageView)bindings[2], (ImageView)bindings[6], (ImageView)bindings[11], (LinearLayout)bindings[3], (MListView)bindings[4], (RelativeLayout)bindings[1], (LinearLayout)bindings[0], (RelativeLayout)bindings[12]);
        // invalidateAll below sets this to 1; either value counts as pending.
        this.dirtyFlags = -1L;
        // Removes the root's layout tag once the mapper has matched it.
        this.rootLayout.setTag(null);
        // Stores this binding on the root under the library's dataBinding key.
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Marks the binding dirty and requests the first pass.
        this.invalidateAll();
    }
    
    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clears the flags under the lock shared with hasPendingBindings() and invalidateAll().
            this.dirtyFlags = 0L;
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true from invalidateAll until executeBindings clears the flags.
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        // Runs after the lock is released; the scheduled rebind calls executeBindings.
        this.requestRebind();
    }
}
