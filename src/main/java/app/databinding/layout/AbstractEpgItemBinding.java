package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for epg_item; it keeps none of the views it is given.
 */
public abstract class AbstractEpgItemBinding extends ViewDataBinding
{
    public AbstractEpgItemBinding(final Object o, final View view, final int n, final ImageView imageView, final TextView textView, final ImageView imageView2, final ImageView imageView3, final TextView textView2) {
        super(o, view, n);
    }
}
