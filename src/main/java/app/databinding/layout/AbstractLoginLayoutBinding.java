/*
 * Holds the login layout's root RelativeLayout as a public final field, set once by the
 * constructor from a view that a subclass supplies.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractLoginLayoutBinding extends ViewDataBinding
{
    public final RelativeLayout rootLayout;
    
    /**
     * LoginLayoutBinding passes slot 0 of its mapped views as rootLayout, with localFieldCount 0.
     */
    public AbstractLoginLayoutBinding(final Object bindingComponent, final View view, final int localFieldCount, final RelativeLayout rootLayout, final TextView loadText) {
        super(bindingComponent, view, localFieldCount);
        this.rootLayout = rootLayout;
    }
}
