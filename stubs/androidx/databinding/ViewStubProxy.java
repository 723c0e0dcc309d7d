// Stand-in for the data-binding runtime's ViewStubProxy:
// wraps a ViewStub of a binding layout and binds the layout the stub inflates.
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

public class ViewStubProxy {
    private ViewStub viewStub;
    private View root;
    private ViewDataBinding binding;
    private ViewDataBinding containingBinding;
    private ViewStub.OnInflateListener userListener;

    private final ViewStub.OnInflateListener proxyListener = new ViewStub.OnInflateListener() {
        @Override
        public void onInflate(ViewStub stub, View inflated) {
            root = inflated;
            binding = DataBindingUtil.sMapper.getDataBinder(containingBinding.bindingComponent, inflated, stub.getLayoutResource());
            viewStub = null;
            if (userListener != null) {
                userListener.onInflate(stub, inflated);
                userListener = null;
            }
            containingBinding.invalidateAll();
            // Calls executePendingBindings, which defers if the containing binding is already
            // executing. The real proxy forces the bindings to run at once.
            containingBinding.executePendingBindings();
        }
    };

    public ViewStubProxy(ViewStub stub) {
        viewStub = stub;
        stub.setOnInflateListener(proxyListener);
    }

    /** Sets the binding whose layout holds the stub. */
    public void setContainingBinding(ViewDataBinding containing) {
        containingBinding = containing;
    }

    /** The binding of the inflated layout, null before inflation. */
    public ViewDataBinding getBinding() {
        return binding;
    }

    /** The stub, null once it has inflated. */
    public ViewStub getViewStub() {
        return viewStub;
    }

    /** True once the stub has inflated. */
    public boolean isInflated() {
        return root != null;
    }

    public void setOnInflateListener(ViewStub.OnInflateListener listener) {
        if (viewStub != null) {
            userListener = listener;
        }
    }
}
