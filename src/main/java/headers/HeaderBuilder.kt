package headers

/** Request headers; [map] (a collect.ListMap, name to values) is made on the first header. */
class HeaderBuilder(expectedKeys: Int, sorted: Boolean) {
    @JvmField
    var map: Any? = null
}
