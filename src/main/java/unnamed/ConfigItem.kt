package unnamed

/**
 * One row of the back end's config: for example key "version_code" with value "1".
 */
data class ConfigItem(
    var id: String = "",
    var type: String = "",
    var key: String = "",
    var value: String = ""
)
