/*
 * Binds the login layout. The load_text id maps to slot 1, and the constructor passes slot 0 as
 * the root layout and tags the root with this binding. A single dirty flag under synchronized
 * (this) tracks whether a rebind is pending.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.global.video.notime.R;

public class LoginLayoutBinding extends AbstractLoginLayoutBinding
{
    /**
     * Holds a single entry: load_text in slot 1, with slot 0 left for the root.
     */
    public static final SparseIntArray loginViewIds;
    /**
     * Stays nonzero from invalidateAll until executeBindings.
     */
    public long dirtyFlags;
    
    static {
        (loginViewIds = new SparseIntArray()).put(R.id.load_text, 1);
    }
    
    public LoginLayoutBinding(final DataBindingComponent dataBindingComponent, final View view) {
        // The 2 sizes the array as the root plus load_text.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 2, LoginLayoutBinding.loginViewIds));
    }
    
    // Takes the views found through the id map; index 0 is the root.
    private LoginLayoutBinding(final DataBindingComponent dataBindingComponent, final View view, final Object[] bindings) {
        // Slot 0, the root, becomes rootLayout, and slot 1 is the load_text view.
        super(dataBindingComponent, view, 0, (RelativeLayout)bindings[0], (TextView)bindings[1]);
        // invalidateAll below overwrites this with 1.
        this.dirtyFlags = -1L;
        // Clears the layout tag that the mapper matched.
        this.rootLayout.setTag(null);
        // Keeps this binding on the root under the library's dataBinding key.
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
