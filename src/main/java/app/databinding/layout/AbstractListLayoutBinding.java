package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.views.MListView;

/**
 * Base for list_layout; of its fifteen views, only the two lists, the kind layout and the root are
 * kept.
 */
public abstract class AbstractListLayoutBinding extends ViewDataBinding
{
    public final MListView channelList;
    public final LinearLayout kindLayout;
    public final MListView kindList;
    public final LinearLayout rootLayout;
    
    /**
     * Argument order must match the casts in ListLayoutBinding.
     */
    public AbstractListLayoutBinding(final Object object, final View view, final int n, final MListView channelList, final LinearLayout channelLayout, final TextView textView, final TextView textView2, final TextView textView3, final ImageView imageView, final ImageView imageView2, final ImageView imageView3, final LinearLayout kindLayout, final MListView kindList, final RelativeLayout relativeLayout, final LinearLayout rootLayout, final RelativeLayout relativeLayout2) {
        super(object, view, n);
        this.channelList = channelList;
        this.kindLayout = kindLayout;
        this.kindList = kindList;
        this.rootLayout = rootLayout;
    }
}
