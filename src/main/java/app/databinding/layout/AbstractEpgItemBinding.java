/*
 * Base binding type for an EPG item layout; it forwards only the component, root and
 * localFieldCount to ViewDataBinding and keeps no view fields.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractEpgItemBinding extends ViewDataBinding
{
    public AbstractEpgItemBinding(final Object bindingComponent, final View view, final int localFieldCount, final ImageView channelImg, final TextView channelName, final ImageView channelTs, final ImageView imgPlayTag, final TextView nowProgram) {
        super(bindingComponent, view, localFieldCount);
    }
}
