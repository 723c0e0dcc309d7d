/*
 * Base binding type for a kind item layout; it forwards only the component, root view and
 * localFieldCount to ViewDataBinding and keeps no view fields.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractKindItemBinding extends ViewDataBinding
{
    public AbstractKindItemBinding(final Object bindingComponent, final View view, final int localFieldCount, final TextView kindNameView) {
        super(bindingComponent, view, localFieldCount);
    }
}
