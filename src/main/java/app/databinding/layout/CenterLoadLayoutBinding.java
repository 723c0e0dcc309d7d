/*
 * Binds the center loading layout. The static map assigns each view id a slot, the constructor
 * casts those slots into the base fields and tags the root with this binding, and a single dirty
 * flag guarded by synchronized (this) tracks whether a rebind is pending between invalidateAll and
 * executeBindings.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.global.video.notime.R;

public class CenterLoadLayoutBinding extends AbstractCenterLoadLayoutBinding
{
    /**
     * Maps a view id to its slot in the mapped array, starting at 1 because slot 0 is the root.
     */
    public static final SparseIntArray centerViewIds;
    /**
     * Stays nonzero from invalidateAll until executeBindings.
     */
    public long dirtyFlags;
    
    static {
        (centerViewIds = new SparseIntArray()).put(R.id.loading_img, 1);
        CenterLoadLayoutBinding.centerViewIds.put(R.id.buffer_tips, 2);
        CenterLoadLayoutBinding.centerViewIds.put(R.id.loading_line, 3);
        CenterLoadLayoutBinding.centerViewIds.put(R.id.buffer_speed, 4);
    }
    
    public CenterLoadLayoutBinding(final DataBindingComponent dataBindingComponent, final View view) {
        // The 5 sizes the array as slot 0 for the root plus four mapped ids.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 5, CenterLoadLayoutBinding.centerViewIds));
    }
    
    // Takes the views found through the id map; index 0 is the root.
    private CenterLoadLayoutBinding(final DataBindingComponent dataBindingComponent, final View view, final Object[] bindings) {
        // Example: bindings[4], the buffer_speed view, becomes speedText, and bindings[1],
        // loading_img, becomes loadingImage.
        super(dataBindingComponent, view, 0, (TextView)bindings[4], (TextView)bindings[2], (ImageView)bindings[1], (View)bindings[3], (RelativeLayout)bindings[0]);
        // invalidateAll below replaces this with 1; both values mean pending.
        this.dirtyFlags = -1L;
        // Drops the layout tag from the root once the mapper has used it to choose this binding.
        this.rootLayout.setTag(null);
        // Keeps this binding on the root under the library's dataBinding key, apart from the plain
        // tag.
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Sets the flag and requests the first rebind.
        this.invalidateAll();
    }
    
    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clears pending changes under the same lock that hasPendingBindings() and invalidateAll() use.
            this.dirtyFlags = 0L;
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports pending work for as long as any flag is set.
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
        // Requested outside the lock; the scheduled rebind calls executeBindings.
        this.requestRebind();
    }
}
