/*
 * Holds the my_anim layout's load text, its video view and a ViewStubProxy for the login stub as
 * public final fields, all set once in the constructor.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.widget.media.LiveIjkVideoView;

public abstract class AbstractMyAnimBinding extends ViewDataBinding
{
    public final TextView loadText;
    public final ViewStubProxy loginUiStub;
    public final LiveIjkVideoView videoView;
    
    /**
     * MyAnimBinding passes its first root as view and wraps the mapped ViewStub in the proxy
     * before calling this.
     */
    public AbstractMyAnimBinding(final Object bindingComponent, final View view, final int localFieldCount, final TextView loadText, final ViewStubProxy loginUiStub, final LiveIjkVideoView videoView) {
        super(bindingComponent, view, localFieldCount);
        this.loadText = loadText;
        this.loginUiStub = loginUiStub;
        this.videoView = videoView;
    }
}
