// Stand-in for the data-binding runtime's DataBindingUtil (short names as the app calls them):
// inflates a binding layout and makes its binding through the app's mapper.
package a.i;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

public class f_2 {
    /** The mapper that knows the app's binding layouts. */
    public static c_2 a = new app.databinding.LayoutBinderMapper();
    /** The default binding component. */
    public static e_2 b = null;

    /** Inflates layoutId and returns its binding (of the views added to parent when attached). */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T a(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attach) {
        boolean added = parent != null && attach;
        int startChildren = added ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attach);
        if (added) {
            return a(b, parent, startChildren, layoutId);
        }
        return (T) a.a(b, view, layoutId);
    }

    /** Binds the views that inflating layoutId added to parent from index startChildren on. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T a(e_2 bindingComponent, ViewGroup parent, int startChildren, int layoutId) {
        int count = parent.getChildCount() - startChildren;
        if (count == 1) {
            return (T) a.a(bindingComponent, parent.getChildAt(parent.getChildCount() - 1), layoutId);
        }
        View[] views = new View[count];
        for (int i = 0; i < count; i++) {
            views[i] = parent.getChildAt(startChildren + i);
        }
        return (T) a.a(bindingComponent, views, layoutId);
    }
}
