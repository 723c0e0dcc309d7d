// Stand-in for the data-binding runtime's DataBinderMapper (short names as the app calls them):
// turns an inflated layout into its binding object.
package a.i;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.Collections;
import java.util.List;

public abstract class c_2 {
    /** The binding for a layout inflated as one root view, or null if the layout is not known. */
    public abstract ViewDataBinding a(e_2 bindingComponent, View view, int layoutId);

    /** The binding for a layout inflated as several root views, or null if not known. */
    public abstract ViewDataBinding a(e_2 bindingComponent, View[] views, int layoutId);

    /** The layout id a root tag ("layout/NAME_0") stands for, 0 if not known. */
    public abstract int a(String tag);

    /** Mappers this one relies on. */
    public List<c_2> a() {
        return Collections.emptyList();
    }
}
