package unnamed

/**
 * One page of SingleOutlet's info carousel, built from a banner of the outlet.
 */
class CarouselItem {
    var judul: String = ""
    var subjudul: String = ""
    var jenis: String = ""
    var url: String = ""
    var content: String = ""
    var urlContent: String = ""
    /** A bundled drawable, shown instead of url while the carousel uses local images. */
    var image: Int = 0
}
