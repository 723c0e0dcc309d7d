/*
 * Binds the kind item layout. It holds the root view itself because its base class keeps none,
 * maps the single kind_name id to slot 1, and tracks pending rebinds with a single dirty flag
 * under synchronized (this).
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.global.video.notime.R;

public class KindItemBinding extends AbstractKindItemBinding
{
    /**
     * Holds a single entry: kind_name in slot 1, with slot 0 left for the root.
     */
    public static final SparseIntArray kindViewIds;
    /**
     * Stays nonzero from invalidateAll until executeBindings.
     */
    public long dirtyFlags;
    /**
     * Kept here because AbstractKindItemBinding stores no views.
     */
    public final RelativeLayout rootLayout;
    
    static {
        (kindViewIds = new SparseIntArray()).put(R.id.kind_name, 1);
    }
    
    public KindItemBinding(final DataBindingComponent dataBindingComponent, final View view) {
        // The 2 sizes the array as root slot 0 plus kind_name in slot 1.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 2, KindItemBinding.kindViewIds));
    }
    
    // Takes the views found through the id map; index 0 is the root.
    private KindItemBinding(final DataBindingComponent dataBindingComponent, final View view, final Object[] bindings) {
        // Slot 1 is the kind_name view, passed as kindNameView.
        super(dataBindingComponent, view, 0, (TextView)bindings[1]);
        // invalidateAll below replaces this with 1.
        this.dirtyFlags = -1L;
        this.rootLayout = (RelativeLayout)bindings[0];
        // Clears the layout tag that the mapper matched.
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
        // Requested outside the lock; the rebind later runs executeBindings.
        this.requestRebind();
    }
}
