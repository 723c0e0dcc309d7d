/*
 * Inflate listener for a ViewStub in LiveAct: it turns the inflated view into a data binding and
 * stores that binding in live.loginBind.
 */
package live.handlers;

import android.view.View;
import android.view.ViewStub;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renbevia.live.LiveAct;

public class LiveBindingInflater implements ViewStub.OnInflateListener {
    public final LiveAct live;

    public LiveBindingInflater(LiveAct live) {
        this.live = live;
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        DataBindingComponent component = DataBindingUtil.sDefaultComponent;
        // Reuses a binding already attached to the view; otherwise one is built below from the
        // view's tag.
        ViewDataBinding binding = ViewDataBinding.getBinding(inflated);
        if (binding == null) {
            // Not bound yet: resolve the layout from the view's tag
            Object tag = inflated.getTag();
            if (!(tag instanceof String)) {
                // Data binding writes the layout name as a String tag on a binding layout's root,
                // so any other tag means the view did not come from one.
                throw new IllegalArgumentException("View is not a binding layout");
            }
            String layoutTag = (String) tag;
            // A tag the mapper does not know yields 0 and is rejected.
            int layoutId = DataBindingUtil.sMapper.getLayoutId(layoutTag);
            if (layoutId == 0) {
                throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
            }
            binding = DataBindingUtil.sMapper.getDataBinder(component, inflated, layoutId);
        }
        live.loginBind = binding;
    }
}
