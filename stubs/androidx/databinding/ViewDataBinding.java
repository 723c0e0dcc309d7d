// Stand-in for the data-binding runtime's ViewDataBinding, with the members the generated bindings
// of app.databinding call.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    /** The component the binding was made with (null for the default one). */
    public final DataBindingComponent bindingComponent;
    private final View root;
    private boolean rebindPending;
    private boolean executing;
    private final Handler uiHandler;
    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                rebindPending = false;
            }
            executePendingBindings();
        }
    };

    /**
     * localFieldCount is ignored. This stub watches no observable fields, unlike the real class.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        if (bindingComponent != null && !(bindingComponent instanceof DataBindingComponent)) {
            throw new IllegalArgumentException("bindingComponent must be a DataBindingComponent");
        }
        this.bindingComponent = (DataBindingComponent) bindingComponent;
        this.root = root;
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    /** The binding's root view (the first root for a layout with several roots). */
    public View getRoot() {
        return root;
    }

    /** Applies the binding expressions. */
    protected abstract void executeBindings();

    /** True while changes wait to be applied. */
    public abstract boolean hasPendingBindings();

    /** Marks everything changed and asks for a rebind. */
    public abstract void invalidateAll();

    /** Asks for a rebind on the main thread, once until it has run. */
    protected void requestRebind() {
        synchronized (this) {
            if (rebindPending) {
                return;
            }
            rebindPending = true;
        }
        // Rebinds on a plain main-looper post. The real class waits for the next Choreographer
        // frame on API 16 and up.
        uiHandler.post(rebindRunnable);
    }

    /** Applies pending changes now. */
    public void executePendingBindings() {
        if (executing) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    /** The binding a view was bound to, or null. */
    public static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(androidx.databinding.library.R.id.dataBinding);
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    /** Finds the bound views of a layout: slot 0 from the root tag, the others by tag or id. */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, viewsWithIds, true);
        return bindings;
    }

    /**
     * Puts view (and then its children) into its slot: a root tagged "layout/NAME_N" goes to slot
     * N, a view tagged "binding_N" to slot N, any other view to the slot its id maps to.
     */
    protected static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object tagObj = view.getTag();
        String tag = tagObj instanceof String ? (String) tagObj : null;
        int index = -1;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            int underscore = tag.lastIndexOf('_');
            if (underscore > 0 && isNumber(tag, underscore + 1)) {
                index = Integer.parseInt(tag.substring(underscore + 1));
            }
        } else if (tag != null && tag.startsWith("binding_") && isNumber(tag, 8)) {
            index = Integer.parseInt(tag.substring(8));
        }
        if (index < 0 && view.getId() > 0 && viewsWithIds != null) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(bindingComponent, group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static boolean isNumber(String s, int start) {
        if (start >= s.length()) {
            return false;
        }
        for (int i = start; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
