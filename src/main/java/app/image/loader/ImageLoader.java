package app.image.loader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Entry to the image loader: the retriever hands out the request manager of a context, which
 * loads an image address into a view.
 */
public class ImageLoader {

    /**
     * Glide.get sets up the single Glide instance on its first call, and later calls reuse it.
     */
    public static RequestManagerRetriever getRetriever(Context context) {
        return Glide.get(context).getRequestManagerRetriever();
    }
}
