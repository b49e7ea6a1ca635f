package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/** The image loader is Glide. */
typealias ImageLoader = Glide

typealias ImageRequestBuilder = RequestBuilder<Bitmap>

typealias FutureTarget<R> = com.bumptech.glide.request.FutureTarget<R>
