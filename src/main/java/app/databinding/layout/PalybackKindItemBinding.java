/*
 * Binds the palyback kind item layout. The kind_item_text id maps to slot 1, and the constructor
 * passes slot 0 as the root frame and tags the root with this binding. A single dirty flag under
 * synchronized (this) tracks whether a rebind is pending.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.global.video.notime.R;

public class PalybackKindItemBinding extends AbstractPalybackKindItemBinding
{
    /**
     * Holds a single entry: kind_item_text in slot 1, with slot 0 left for the root.
     */
    public static final SparseIntArray palybackViewIds;
    /**
     * Stays nonzero from invalidateAll until executeBindings.
     */
    public long dirtyFlags;
    
    static {
        (palybackViewIds = new SparseIntArray()).put(R.id.kind_item_text, 1);
    }
    
    public PalybackKindItemBinding(final DataBindingComponent dataBindingComponent, final View view) {
        // The 2 sizes the array as the root plus kind_item_text.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 2, PalybackKindItemBinding.palybackViewIds));
    }
    
    // Takes the views found through the id map; index 0 is the root.
    private PalybackKindItemBinding(final DataBindingComponent dataBindingComponent, final View view, final Object[] bindings) {
        // Slot 0, the root, becomes rootLayout, and slot 1 is the kind_item_text view.
        super(dataBindingComponent, view, 0, (FrameLayout)bindings[0], (TextView)bindings[1]);
        // invalidateAll below replaces this with 1.
        this.dirtyFlags = -1L;
        // Removes the layout tag that the mapper matched.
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
            // Reports pending work while any flag is set.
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
        // Requested outside the lock; the rebind runs executeBindings.
        this.requestRebind();
    }
}
