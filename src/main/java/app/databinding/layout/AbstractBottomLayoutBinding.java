/*
 * Holds the bottom layout's root frame, channel id view, channel name view and speed view as
 * public final fields for callers, each set once from views that a subclass passes in.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.views.MarqueeText;

public abstract class AbstractBottomLayoutBinding extends ViewDataBinding
{
    public final TextView chalIdView;
    public final MarqueeText chalNameView;
    public final FrameLayout rootLayout;
    public final TextView speedView;
    
    /**
     * BottomLayoutBinding calls this with localFieldCount 0, which is forwarded to
     * ViewDataBinding, along with the views it cast from its mapped array.
     */
    public AbstractBottomLayoutBinding(final Object bindingComponent, final View view, final int localFieldCount, final TextView chalIdView, final MarqueeText chalNameView, final FrameLayout rootLayout, final MarqueeText previewNextBodyView, final TextView previewNextHeadView, final MarqueeText previewNowBodyView, final TextView previewNowHeadView, final TextView speedView) {
        super(bindingComponent, view, localFieldCount);
        this.chalIdView = chalIdView;
        this.chalNameView = chalNameView;
        this.rootLayout = rootLayout;
        this.speedView = speedView;
    }
}
