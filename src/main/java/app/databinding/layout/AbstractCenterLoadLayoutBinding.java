/*
 * Holds the center loading layout's speed text, loading image and root layout as public final
 * fields, each assigned once by the constructor from views a subclass supplies.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractCenterLoadLayoutBinding extends ViewDataBinding
{
    public final TextView speedText;
    public final ImageView loadingImage;
    public final RelativeLayout rootLayout;
    
    /**
     * CenterLoadLayoutBinding passes localFieldCount 0 and the views it found, cast into this
     * parameter order.
     */
    public AbstractCenterLoadLayoutBinding(final Object bindingComponent, final View view, final int localFieldCount, final TextView speedText, final TextView bufferTips, final ImageView loadingImage, final View loadingLine, final RelativeLayout rootLayout) {
        super(bindingComponent, view, localFieldCount);
        this.speedText = speedText;
        this.loadingImage = loadingImage;
        this.rootLayout = rootLayout;
    }
}
