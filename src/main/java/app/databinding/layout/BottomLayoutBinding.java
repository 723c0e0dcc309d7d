/*
 * Binds the bottom layout. The static id map tells the library which view ids to collect, and the
 * constructor casts the collected views into the base class fields. Three synchronized methods
 * manage a single dirty flag: invalidateAll sets it and requests a rebind, executeBindings clears
 * it, and hasPendingBindings reports whether it is set.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.global.video.notime.R;
import com.views.MarqueeText;

public class BottomLayoutBinding extends AbstractBottomLayoutBinding
{
    /**
     * Maps a view id to its slot in the array that mapBindings fills. Slot 0 is reserved for the
     * root, so the ids start at 1.
     */
    public static final SparseIntArray bottomViewIds;
    /**
     * Stays nonzero while a rebind is pending; the three binding methods read and write it under
     * synchronized (this).
     */
    public long dirtyFlags;
    
    static {
        (bottomViewIds = new SparseIntArray()).put(R.id.bottom_chal_id_v, 1);
        BottomLayoutBinding.bottomViewIds.put(R.id.bottom_chal_name_v, 2);
        BottomLayoutBinding.bottomViewIds.put(R.id.bottom_preview_now_head_v, 3);
        BottomLayoutBinding.bottomViewIds.put(R.id.bottom_preview_now_body_v, 4);
        BottomLayoutBinding.bottomViewIds.put(R.id.bottom_preview_next_head_v, 5);
        BottomLayoutBinding.bottomViewIds.put(R.id.bottom_preview_next_body_v, 6);
        BottomLayoutBinding.bottomViewIds.put(R.id.bottom_speed_v, 7);
    }
    
    public BottomLayoutBinding(final DataBindingComponent dataBindingComponent, final View view) {
        // The 8 is the array size: slot 0 for the root plus the seven mapped ids, numbered 1 to 7.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 8, BottomLayoutBinding.bottomViewIds));
    }
    
    // Takes the views found through the id map; index 0 is the root.
    private BottomLayoutBinding(final DataBindingComponent dataBindingComponent, final View view, final Object[] bindings) {
        // Example: bindings[1] is the view with id bottom_chal_id_v and becomes chalIdView, while
        // bindings[0], the root, becomes rootLayout.
        super(dataBindingComponent, view, 0, (TextView)bindings[1], (MarqueeText)bindings[2], (FrameLayout)bindings[0], (MarqueeText)bindings[6], (TextView)bindings[5], (MarqueeText)bindings[4], (TextView)bindings[3], (TextView)bindings[7]);
        // invalidateAll below overwrites this with 1; both values count as pending.
        this.dirtyFlags = -1L;
        // Clears the root's layout tag, which was needed only to pick this binding in the mapper.
        this.rootLayout.setTag(null);
        // Stores this binding on the root under the library's dataBinding key, which is separate
        // from the plain tag cleared above, so the binding can be found from the view.
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Marks everything dirty and requests the first binding pass.
        this.invalidateAll();
    }
    
    @Override
    public void executeBindings() {
        synchronized (this) {
            // Marks all pending changes as applied; the lock pairs with hasPendingBindings() and invalidateAll().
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
        // Runs after the lock is released; the rebind it schedules later runs executeBindings.
        this.requestRebind();
    }
}
