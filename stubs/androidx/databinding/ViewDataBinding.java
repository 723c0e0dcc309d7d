// Stand-in for the data-binding runtime's ViewDataBinding, under the short member names the
// generated bindings of app.databinding call: a() executes bindings, b() executes pending ones,
// d() tells of pending changes, e() invalidates all, f() asks for a rebind, d is the root view.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import a.i.e_2;

public abstract class ViewDataBinding {
    /** The component the binding was made with (null for the default one). */
    public final e_2 bindingComponent;
    /** The binding's root view (the first root for a layout with several roots). */
    public final View d;
    private boolean rebindPending;
    private boolean executing;
    private final Handler uiHandler;
    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                rebindPending = false;
            }
            b();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        if (bindingComponent != null && !(bindingComponent instanceof e_2)) {
            throw new IllegalArgumentException("bindingComponent must be a DataBindingComponent");
        }
        this.bindingComponent = (e_2) bindingComponent;
        this.d = root;
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    /** Applies the binding expressions. */
    protected abstract void a();

    /** True while changes wait to be applied. */
    public abstract boolean d();

    /** Marks everything changed and asks for a rebind. */
    public abstract void e();

    /** Asks for a rebind on the main thread, once until it has run. */
    protected void f() {
        synchronized (this) {
            if (rebindPending) {
                return;
            }
            rebindPending = true;
        }
        uiHandler.post(rebindRunnable);
    }

    /** Applies pending changes now. */
    public void b() {
        if (executing) {
            f();
            return;
        }
        if (!d()) {
            return;
        }
        executing = true;
        try {
            a();
        } finally {
            executing = false;
        }
    }

    /** The binding a view was bound to, or null. */
    public static ViewDataBinding a(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(androidx.databinding.library.R.id.dataBinding);
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    /** Finds the bound views of a layout: slot 0 from the root tag, the others by tag or id. */
    protected static Object[] a(e_2 bindingComponent, View root, int numBindings, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        a(bindingComponent, root, bindings, viewsWithIds, true);
        return bindings;
    }

    /**
     * Puts view (and then its children) into its slot: a root tagged "layout/NAME_N" goes to slot
     * N, a view tagged "binding_N" to slot N, any other view to the slot its id maps to.
     */
    protected static void a(e_2 bindingComponent, View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (a(view) != null) {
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
                a(bindingComponent, group.getChildAt(i), bindings, viewsWithIds, false);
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
