/*
 * Binds the my_anim layout, which can have several root views. mapBindings scans every root into
 * one three-slot array, and the constructor builds the base fields from that array, wrapping the
 * ViewStub in slot 2 in a ViewStubProxy linked back to this binding. Each root is tagged with this
 * binding. executeBindings clears the dirty flag and then, once the stub has produced a binding,
 * flushes that binding's pending work.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.global.video.notime.R;
import com.widget.media.LiveIjkVideoView;

public class MyAnimBinding extends AbstractMyAnimBinding
{
    /**
     * Maps only the login stub id, to slot 2; slots 0 and 1, read as the video view and the load
     * text, have no id entry here.
     */
    public static final SparseIntArray myAnimViewIds;
    /**
     * Stays nonzero from invalidateAll until executeBindings.
     */
    public long dirtyFlags;
    
    static {
        (myAnimViewIds = new SparseIntArray()).put(R.id.login_ui_v, 2);
    }
    
    public MyAnimBinding(final DataBindingComponent dataBindingComponent, final View[] roots) {
        // The roots are scanned first because the base constructor needs the mapped views as
        // arguments.
        this(dataBindingComponent, roots, mapBindings(dataBindingComponent, roots));
    }
    
    private MyAnimBinding(final DataBindingComponent dataBindingComponent, final View[] roots, final Object[] bindings) {
        // roots[0] serves as the binding's root, so roots must be non-empty; the mapper's array
        // overload returns null on an empty array. Slot 0 becomes videoView, slot 1 becomes
        // loadText, and slot 2 becomes the stub.
        super(dataBindingComponent, roots[0], 0, (TextView)bindings[1], new ViewStubProxy((ViewStub)bindings[2]), (LiveIjkVideoView)bindings[0]);
        // invalidateAll below overwrites this with 1.
        this.dirtyFlags = -1L;
        // Clears the tag on the load text view after mapping.
        this.loadText.setTag(null);
        // Links the stub proxy back to this binding, which it rebinds when the stub inflates.
        this.loginUiStub.setContainingBinding(this);
        // Clears the tag on the video view after mapping.
        this.videoView.setTag(null);
        // Every root gets this binding under the library's dataBinding key, so the binding can be
        // found from any of them.
        for (final View view : roots) {
            view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        }
        this.invalidateAll();
    }
    
    // Collects the bound views of all root views into one array.
    private static Object[] mapBindings(final DataBindingComponent dataBindingComponent, final View[] roots) {
        final SparseIntArray viewIds = myAnimViewIds;
        // Three slots, indices 0 to 2, matching what the constructor reads.
        final Object[] bindings = new Object[3];
        // All roots write into the same array, so a view found under any root fills its slot.
        for (int i = 0; i < roots.length; i++) {
            ViewDataBinding.mapBindings(dataBindingComponent, roots[i], bindings, viewIds, true);
        }
        return bindings;
    }
    
    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
        // getBinding is null until the stub has been inflated, and nothing is flushed before then.
        if (this.loginUiStub.getBinding() != null) {
            this.loginUiStub.getBinding().executePendingBindings();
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
        // Called after the lock is released; the rebind later runs executeBindings.
        this.requestRebind();
    }
}
