package unnamed

/**
 * The app's names for Retrofit's call types: a request to the back end, the callback that gets its
 * answer, and that answer.
 */
typealias ApiCall<T> = retrofit2.Call<T>

typealias ApiCallback<T> = retrofit2.Callback<T>

typealias ApiResponse<T> = retrofit2.Response<T>
