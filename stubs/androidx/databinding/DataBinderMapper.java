// Stand-in for the data-binding runtime's DataBinderMapper:
// turns an inflated layout into its binding object.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /** The binding for a layout inflated as one root view, or null if the layout is not known. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** The binding for a layout inflated as several root views, or null if not known. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** The layout id a root tag ("layout/NAME_0") stands for, 0 if not known. */
    public abstract int getLayoutId(String tag);

    /** Mappers this one relies on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
