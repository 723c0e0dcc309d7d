package app.databinding.layout;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for login_layout; only the root is kept.
 */
public abstract class AbstractLoginLayoutBinding extends ViewDataBinding
{
    public final RelativeLayout rootLayout;
    
    public AbstractLoginLayoutBinding(final Object o, final View view, final int n, final RelativeLayout rootLayout, final TextView textView) {
        super(o, view, n);
        this.rootLayout = rootLayout;
    }
}
