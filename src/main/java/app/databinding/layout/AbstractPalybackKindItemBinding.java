/*
 * Holds the palyback kind item's root FrameLayout as a public final field, set once by the
 * constructor from a view the subclass supplies.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractPalybackKindItemBinding extends ViewDataBinding
{
    public final FrameLayout rootLayout;
    
    /**
     * PalybackKindItemBinding passes slot 0 of its mapped views as rootLayout, with
     * localFieldCount 0.
     */
    public AbstractPalybackKindItemBinding(final Object bindingComponent, final View view, final int localFieldCount, final FrameLayout rootLayout, final TextView kindItemText) {
        super(bindingComponent, view, localFieldCount);
        this.rootLayout = rootLayout;
    }
}
