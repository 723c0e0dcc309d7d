package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for center_load_layout; the second text view and the line view are accepted but not kept.
 */
public abstract class AbstractCenterLoadLayoutBinding extends ViewDataBinding
{
    public final TextView speedText;
    public final ImageView loadingImage;
    public final RelativeLayout rootLayout;
    
    public AbstractCenterLoadLayoutBinding(final Object object, final View view, final int n, final TextView textView, final TextView textView2, final ImageView imageView, final View view2, final RelativeLayout rootLayout) {
        super(object, view, n);
        this.speedText = textView;
        this.loadingImage = imageView;
        this.rootLayout = rootLayout;
    }
}
