// Stand-in for the data-binding runtime's DataBindingUtil:
// inflates a binding layout and makes its binding through the app's mapper.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    /** The mapper that knows the app's binding layouts. */
    public static DataBinderMapper sMapper = new app.databinding.LayoutBinderMapper();
    /** The default binding component. */
    public static DataBindingComponent sDefaultComponent = null;

    /** Inflates layoutId and returns its binding (of the views added to parent when attached). */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attach) {
        boolean added = parent != null && attach;
        int startChildren = added ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attach);
        if (added) {
            return bindToAddedViews(sDefaultComponent, parent, startChildren, layoutId);
        }
        return (T) sMapper.getDataBinder(sDefaultComponent, view, layoutId);
    }

    /** Binds the views that inflating layoutId added to parent from index startChildren on. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bindToAddedViews(DataBindingComponent bindingComponent, ViewGroup parent, int startChildren, int layoutId) {
        int count = parent.getChildCount() - startChildren;
        if (count == 1) {
            return (T) sMapper.getDataBinder(bindingComponent, parent.getChildAt(parent.getChildCount() - 1), layoutId);
        }
        View[] views = new View[count];
        for (int i = 0; i < count; i++) {
            views[i] = parent.getChildAt(startChildren + i);
        }
        return (T) sMapper.getDataBinder(bindingComponent, views, layoutId);
    }
}
