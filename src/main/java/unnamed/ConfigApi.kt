package unnamed

/**
 * The back end's config answer. Each row of result holds "id", "type", "key" and "value".
 */
data class ConfigApi(
    var value: String = "",
    var message: String = "",
    var result: MutableList<Map<String, String?>> = mutableListOf()
)
