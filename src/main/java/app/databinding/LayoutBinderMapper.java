/*
 * Turns a layout resource id plus its inflated root view, or several roots, into the matching
 * binding object for nine layouts, and turns a root tag string back into a layout id. The static
 * block maps each layout id to a case number from 1 to 9, and LayoutTagMap maps each root tag to
 * its layout id. getDataBinder looks up the case number, checks that the first root's tag equals
 * the expected string, and builds that layout's binding; it throws when the tag differs.
 * collectDependencies adds the library's base mapper so it is consulted alongside this one.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import app.databinding.layout.BottomLayoutBinding;
import app.databinding.layout.CenterLoadLayoutBinding;
import app.databinding.layout.EpgItemBinding;
import app.databinding.layout.KindItemBinding;
import app.databinding.layout.ListLayoutBinding;
import app.databinding.layout.LoginLayoutBinding;
import app.databinding.layout.MyAnimBinding;
import app.databinding.layout.PalybackKindItemBinding;
import app.databinding.layout.VodKindItemBinding;

import com.global.video.notime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutBinderMapper extends DataBinderMapper {
    /**
     * Maps a layout resource id to a case number. SparseIntArray.get returns 0 for an absent key,
     * so 0 means this mapper does not handle the layout. The capacity of 9 matches the nine
     * entries.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(9);

    // Maps the root view tag of each layout to its layout id.
    public static class LayoutTagMap {
        /**
         * Maps a root tag to its layout resource id and is read by getLayoutId. The keys must stay
         * identical to the strings compared in getDataBinder, because both decide which binding a
         * tagged root gets.
         */
        public static final HashMap<String, Integer> layoutsByTag = new HashMap<String, Integer>(9);

        static {
            // Example: getLayoutId("layout/bottom_layout_0") returns R.layout.bottom_layout, and
            // getDataBinder with that id accepts only a root carrying the same tag.
            LayoutTagMap.layoutsByTag.put("layout/bottom_layout_0", R.layout.bottom_layout);
            LayoutTagMap.layoutsByTag.put("layout/center_load_layout_0", R.layout.center_load_layout);
            LayoutTagMap.layoutsByTag.put("layout/epg_item_0", R.layout.epg_item);
            LayoutTagMap.layoutsByTag.put("layout/kind_item_0", R.layout.kind_item);
            LayoutTagMap.layoutsByTag.put("layout/list_layout_0", R.layout.list_layout);
            LayoutTagMap.layoutsByTag.put("layout/login_layout_0", R.layout.login_layout);
            LayoutTagMap.layoutsByTag.put("layout/my_anim_0", R.layout.my_anim);
            LayoutTagMap.layoutsByTag.put("layout/palyback_kind_item_0", R.layout.palyback_kind_item);
            LayoutTagMap.layoutsByTag.put("layout/vod_kind_item_0", R.layout.vod_kind_item);
        }
    }

    static {
        // Each number here is a case label in getDataBinder. Renumbering one means renumbering its
        // case too, and number 7 is also used by the View[] overload.
        LayoutBinderMapper.layoutIds.put(R.layout.bottom_layout, 1);
        LayoutBinderMapper.layoutIds.put(R.layout.center_load_layout, 2);
        LayoutBinderMapper.layoutIds.put(R.layout.epg_item, 3);
        LayoutBinderMapper.layoutIds.put(R.layout.kind_item, 4);
        LayoutBinderMapper.layoutIds.put(R.layout.list_layout, 5);
        LayoutBinderMapper.layoutIds.put(R.layout.login_layout, 6);
        LayoutBinderMapper.layoutIds.put(R.layout.my_anim, 7);
        LayoutBinderMapper.layoutIds.put(R.layout.palyback_kind_item, 8);
        LayoutBinderMapper.layoutIds.put(R.layout.vod_kind_item, 9);
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent dataBindingComponent, final View view, final int layoutId) {
        // An unknown layout id yields 0, which skips the tag check and reaches the final return
        // null.
        final int value = LayoutBinderMapper.layoutIds.get(layoutId);
        if (value > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                // A handled layout whose root has no tag cannot be matched, so this throws instead
                // of returning null.
                throw new RuntimeException("view must have a tag");
            }
            switch (value) {
                // Only a value outside 1 to 9 lands here, and the static block stores no such
                // value.
                default: {
                    return null;
                }
                case 1: {
                    // Example: layoutId R.layout.bottom_layout gives value 1. A root tagged
                    // "layout/bottom_layout_0" yields a BottomLayoutBinding, while any other tag
                    // throws IllegalArgumentException naming the received tag.
                    if ("layout/bottom_layout_0".equals(tag)) {
                        return new BottomLayoutBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException(new StringBuilder().append("The tag for bottom_layout is invalid. Received: ").append(tag).toString());
                }
                case 2: {
                    if ("layout/center_load_layout_0".equals(tag)) {
                        return new CenterLoadLayoutBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException(new StringBuilder().append("The tag for center_load_layout is invalid. Received: ").append(tag).toString());
                }
                case 3: {
                    if ("layout/epg_item_0".equals(tag)) {
                        return new EpgItemBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException(new StringBuilder().append("The tag for epg_item is invalid. Received: ").append(tag).toString());
                }
                case 4: {
                    if ("layout/kind_item_0".equals(tag)) {
                        return new KindItemBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException(new StringBuilder().append("The tag for kind_item is invalid. Received: ").append(tag).toString());
                }
                case 5: {
                    if ("layout/list_layout_0".equals(tag)) {
                        return new ListLayoutBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException(new StringBuilder().append("The tag for list_layout is invalid. Received: ").append(tag).toString());
                }
                case 6: {
                    if ("layout/login_layout_0".equals(tag)) {
                        return new LoginLayoutBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException(new StringBuilder().append("The tag for login_layout is invalid. Received: ").append(tag).toString());
                }
                case 7: {
                    if ("layout/my_anim_0".equals(tag)) {
                        // MyAnimBinding is built from an array of roots, so the single root is
                        // wrapped in a one-element array.
                        return new MyAnimBinding(dataBindingComponent, new View[] { view });
                    }
                    throw new IllegalArgumentException(new StringBuilder().append("The tag for my_anim is invalid. Received: ").append(tag).toString());
                }
                case 8: {
                    if ("layout/palyback_kind_item_0".equals(tag)) {
                        return new PalybackKindItemBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException(new StringBuilder().append("The tag for palyback_kind_item is invalid. Received: ").append(tag).toString());
                }
                case 9: {
                    if ("layout/vod_kind_item_0".equals(tag)) {
                        return new VodKindItemBinding(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException(new StringBuilder().append("The tag for vod_kind_item is invalid. Received: ").append(tag).toString());
                }
            }
        }
        // Reached only when layoutId is absent from layoutIds.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent dataBindingComponent, final View[] views, final int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] is always present
        // below.
        if (views != null && views.length != 0) {
            // This is the same case-number lookup as in the single-view overload.
            final int value = LayoutBinderMapper.layoutIds.get(layoutId);
            if (value > 0) {
                // Only the first root's tag identifies the layout; the other roots are not checked
                // here.
                final Object tag = views[0].getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                // Only case 7 is handled. Any other known layout given as an array of roots falls
                // to default and returns null.
                switch (value) {
                    default: {
                        return null;
                    }
                    case 7: {
                        if ("layout/my_anim_0".equals(tag)) {
                            // The whole array is passed, so MyAnimBinding scans every root for its
                            // views.
                            return new MyAnimBinding(dataBindingComponent, views);
                        }
                        throw new IllegalArgumentException(new StringBuilder().append("The tag for my_anim is invalid. Received: ").append(tag).toString());
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 1 fits the single dependency added next.
        final ArrayList<DataBinderMapper> list = new ArrayList<DataBinderMapper>(1);
        // Adds the library's base mapper as a dependency of this one.
        list.add(new DataBinderMapperImpl());
        return list;
    }

    @Override
    public int getLayoutId(final String tag) {
        // A null tag gets 0, the same result as a tag that is missing from the map.
        if (tag == null) {
            return 0;
        }
        final Integer layoutId = LayoutBinderMapper.LayoutTagMap.layoutsByTag.get(tag);
        // Unboxes the stored id, or returns 0 when the tag has no entry.
        return (layoutId != null) ? layoutId : 0;
    }
}
