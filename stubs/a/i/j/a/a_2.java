// Stand-in for the data-binding runtime's base-adapters mapper (short name as the app calls it):
// the library itself has no layouts, so it knows none.
package a.i.j.a;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import a.i.c_2;
import a.i.e_2;

public class a_2 extends c_2 {
    @Override
    public ViewDataBinding a(e_2 bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding a(e_2 bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int a(String tag) {
        return 0;
    }
}
