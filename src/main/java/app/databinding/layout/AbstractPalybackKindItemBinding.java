package app.databinding.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for palyback_kind_item; only the root is kept.
 */
public abstract class AbstractPalybackKindItemBinding extends ViewDataBinding
{
    public final FrameLayout rootLayout;
    
    public AbstractPalybackKindItemBinding(final Object o, final View view, final int n, final FrameLayout rootLayout, final TextView textView) {
        super(o, view, n);
        this.rootLayout = rootLayout;
    }
}
