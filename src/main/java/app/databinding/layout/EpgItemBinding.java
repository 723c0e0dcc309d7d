/*
 * Binds the EPG item layout. Its base class keeps no views, so this class holds the root itself.
 * The static map gives each view id a slot, and the constructor passes the cast slots up and tags
 * the root. A single dirty flag under synchronized (this) records whether a rebind is pending.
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

public class EpgItemBinding extends AbstractEpgItemBinding
{
    /**
     * Maps a view id to its slot in the mapped array; slot 0 is the root, so the ids start at 1.
     */
    public static final SparseIntArray epgViewIds;
    /**
     * Stays nonzero while a rebind is pending.
     */
    public long dirtyFlags;
    /**
     * Kept here because AbstractEpgItemBinding stores none of its views.
     */
    public final RelativeLayout rootLayout;
    
    static {
        (epgViewIds = new SparseIntArray()).put(R.id.imgPlayTag, 1);
        EpgItemBinding.epgViewIds.put(R.id.channelImg, 2);
        EpgItemBinding.epgViewIds.put(R.id.channelName, 3);
        EpgItemBinding.epgViewIds.put(R.id.channel_ts, 4);
        EpgItemBinding.epgViewIds.put(R.id.nowProgram, 5);
    }
    
    public EpgItemBinding(final DataBindingComponent dataBindingComponent, final View view) {
        // The 6 sizes the array as slot 0 for the root plus five mapped ids.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 6, EpgItemBinding.epgViewIds));
    }
    
    // Takes the views found through the id map; index 0 is the root.
    private EpgItemBinding(final DataBindingComponent dataBindingComponent, final View view, final Object[] bindings) {
        // Example: bindings[1], the imgPlayTag view, goes to the imgPlayTag parameter, and
        // bindings[3], channelName, goes to channelName.
        super(dataBindingComponent, view, 0, (ImageView)bindings[2], (TextView)bindings[3], (ImageView)bindings[4], (ImageView)bindings[1], (TextView)bindings[5]);
        // invalidateAll below sets this to 1; either value counts as pending.
        this.dirtyFlags = -1L;
        // Slot 0 is the root view that was passed in.
        this.rootLayout = (RelativeLayout)bindings[0];
        // Removes the layout tag that identified this layout to the mapper.
        this.rootLayout.setTag(null);
        // Attaches this binding to the root under the library's dataBinding key.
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
        // Called after the lock is released; the rebind it schedules runs executeBindings.
        this.requestRebind();
    }
}
