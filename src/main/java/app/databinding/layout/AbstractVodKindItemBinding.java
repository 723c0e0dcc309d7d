package app.databinding.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for vod_kind_item; only the root is kept.
 */
public abstract class AbstractVodKindItemBinding extends ViewDataBinding
{
    public final FrameLayout rootLayout;
    
    public AbstractVodKindItemBinding(final Object o, final View view, final int n, final FrameLayout rootLayout, final TextView textView) {
        super(o, view, n);
        this.rootLayout = rootLayout;
    }
}
