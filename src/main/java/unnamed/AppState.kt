/*
 * A single object whose mutable fields every screen reads and writes directly, with no
 * synchronisation, so access belongs on the main thread. A value is only as current as the last
 * screen that set it. Strings default to empty rather than null, so checks compare against an
 * empty string. The lists are replaced or mutated in place, and a reference held to one sees later
 * in-place changes.
 */
package unnamed

/**
 * App-wide state that the screens hand to each other: the signed-in customer (copied from
 * SessionManager on every start), the chosen point, the outlets near it, the basket, the
 * customer's packages, transactions and balances, and the notification that opened the app.
 * It lives as long as the process; nothing here is saved.
 */
object AppState {
    // The signed-in customer. Keys of the session: user_docid, user_nama, user_hp, ...
    var userDocId: String = ""
    var userName: String = ""
    var userPhone: String = ""
    var userEmail: String = ""
    var userAddress: String = ""
    var userGender: String = ""
    var userImageUrl: String = ""
    /**
     * Coordinates are strings, where empty means none is known; callers must parse them before
     * doing any arithmetic.
     */
    var userLatitude: String = ""
    var userLongitude: String = ""
    var userUid: String = ""
    var userNote: String = ""
    var registeredSince: String = ""

    /** Filled by RegisterActivity; LoginActivity creates the "pelanggan" document from it. */
    var registerData: HashMap<String, Any> = HashMap()
    var isRegistering: Boolean = false

    // The point the outlets are searched around (device fix or picked), the default delivery point.
    var selectedLatitude: String = ""
    var selectedLongitude: String = ""
    var selectedAddress: String = ""
    var alamatKetLokasi: String = ""
    var city: String = ""
    var lastDistance: Double = 0.0

    // Each screen asks for a location fix only while its flag is false.
    var locationReceived: Boolean = false
    var gpsChecked: Boolean = false
    var locationFetched: Boolean = false

    // Outlets near the point, and the one the customer is ordering from.
    var outlets: MutableList<Outlet> = mutableListOf()
    var cachedOutlets: MutableList<Outlet> = mutableListOf()
    /**
     * A blank Outlet() until one is chosen, never null, so a read before selection sees default
     * fields rather than failing.
     */
    var selectedOutlet: Outlet = Outlet()
    var outletsLoaded: Boolean = false
    var isSingleOutlet: Boolean = false
    var konfirmasiOpened: Boolean = false
    var selectedOutletName: String = ""
    var selectedOutletId: String = ""
    var selectedTransactionId: String = ""
    var useAppName: Boolean = false
    var alwaysShowRating: Boolean = false
    var hideActions: Boolean = false
    var defaultLogoUrl: String = ""

    // OutletList's view and filters.
    var gridMode: Boolean = false
    var sortFilter: String = ""
    var ratingFilter: String = ""
    var promoFilter: Boolean = false
    var kilatFilter: Boolean = false

    /** The basket: one detail per service, keyed by id_layanan. */
    var basket: MutableMap<String, DetailModel> = mutableMapOf()
    var isPaketMode: Boolean = false
    /**
     * When true, CartAdapter shows package coverage in place of prices.
     */
    var useDeposit: Boolean = false
    var isReorder: Boolean = false
    /**
     * paketExpired and filterMinOrder are rewritten by CartAdapter on every cart report, so they
     * describe the last cart that was shown.
     */
    var paketExpired: Boolean = false
    var filterMinOrder: Boolean = false
    var keterangan: String = ""
    var jamAntar: String = ""
    /** The selected outlet's delivery slots (antarjemput_baru), each with "mulai" and "selesai". */
    var jamList: List<Map<String, String>> = listOf()
    var parfumList: MutableList<DetailItem> = mutableListOf()
    var defaultParfum: String = ""
    var previewItems: MutableList<Map<String, String>> = mutableListOf()
    var startPage: Int = 0

    // The customer's packages (langganan), transactions and balances (emoney).
    var orders: MutableList<Order> = mutableListOf()
    /**
     * AccountFragment counts only the Diambil and Dibatalkan entries as finished.
     */
    var transactions: MutableList<PesananModel> = mutableListOf()
    /**
     * AccountFragment shows only the size of this list.
     */
    var saldoList: MutableList<SaldoModel> = mutableListOf()
    /**
     * AccountFragment clears this when the history is opened.
     */
    var hasNewTransaction: Boolean = false

    // The transaction that TransaksiApprove shows; BatalkanService reads it.
    var orderId: String = ""
    var orderStatus: String = ""
    var outletName: String = ""
    var outletId: String = ""
    var selectedPesanan: PesananModel = PesananModel()
    var pageTitle: String = ""
    var transactionRef: String = ""

    // The push message that opened the app, and the notification shown by NotifDetail.
    var fromNotification: Boolean = false
    var notifId: String = ""
    /**
     * Unlike the other fields, the notification texts are nullable, though each starts out empty.
     */
    var notifType: String? = ""
    var notificationBody: String? = ""
    var notifTitle: String? = ""
    var notifMessage: String? = ""
    var notifUrl: String? = ""
    var inboxUnread: Int = 0

    // The back end's config.
    var configList: List<ConfigItem> = listOf()
    var infoList: List<Map<String, String?>> = listOf()
    /**
     * ConfigCallback sets this to true only when it finds a newer version_code.
     */
    var configLoaded: Boolean = false
    var versionText: String = ""
    var appVersionName: String? = ""
    var latestLogs: String? = ""
    var baseUrl: String = ""
}
