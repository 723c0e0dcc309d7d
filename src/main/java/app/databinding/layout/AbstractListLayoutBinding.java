/*
 * Holds the list layout's channel list, kind list, kind layout and root layout as public final
 * fields, assigned once in the constructor from views that a subclass finds. Callers reach the two
 * MListView lists through these fields.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.views.MListView;

public abstract class AbstractListLayoutBinding extends ViewDataBinding
{
    public final MListView channelList;
    public final LinearLayout kindLayout;
    public final MListView kindList;
    public final LinearLayout rootLayout;
    
    /**
     * ListLayoutBinding supplies these arguments by casting slots of its mapped view array, and it
     * passes localFieldCount 0.
     */
    public AbstractListLayoutBinding(final Object bindingComponent, final View view, final int localFieldCount, final MListView channelList, final LinearLayout channelLayout, final TextView editLiveFav, final TextView emptyChannel, final TextView emptyType, final ImageView imgLine1, final ImageView imgLine2, final ImageView imgLine3, final LinearLayout kindLayout, final MListView kindList, final RelativeLayout leftArrow, final LinearLayout rootLayout, final RelativeLayout rightArrow) {
        super(bindingComponent, view, localFieldCount);
        this.channelList = channelList;
        this.kindLayout = kindLayout;
        this.kindList = kindList;
        this.rootLayout = rootLayout;
    }
}
