// Stand-in for the data-binding runtime's ViewStubProxy (short names as the app calls them):
// wraps a ViewStub of a binding layout and binds the layout the stub inflates.
package a.i;

import android.view.View;
import android.view.ViewStub;

import androidx.databinding.ViewDataBinding;

public class i {
    private ViewStub viewStub;
    private View root;
    private ViewDataBinding binding;
    private ViewDataBinding containingBinding;
    private ViewStub.OnInflateListener userListener;

    private final ViewStub.OnInflateListener proxyListener = new ViewStub.OnInflateListener() {
        @Override
        public void onInflate(ViewStub stub, View inflated) {
            root = inflated;
            binding = f_2.a.a(containingBinding.bindingComponent, inflated, stub.getLayoutResource());
            viewStub = null;
            if (userListener != null) {
                userListener.onInflate(stub, inflated);
                userListener = null;
            }
            containingBinding.e();
            containingBinding.b();
        }
    };

    public i(ViewStub stub) {
        viewStub = stub;
        stub.setOnInflateListener(proxyListener);
    }

    /** Sets the binding whose layout holds the stub. */
    public void a(ViewDataBinding containing) {
        containingBinding = containing;
    }

    /** The binding of the inflated layout, null before inflation. */
    public ViewDataBinding a() {
        return binding;
    }

    /** The stub, null once it has inflated. */
    public ViewStub b() {
        return viewStub;
    }

    /** True once the stub has inflated. */
    public boolean c() {
        return root != null;
    }

    public void setOnInflateListener(ViewStub.OnInflateListener listener) {
        if (viewStub != null) {
            userListener = listener;
        }
    }
}
