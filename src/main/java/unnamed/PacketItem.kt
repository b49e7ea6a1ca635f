/*
 * A mutable holder whose lists start empty rather than null, while tanggal may stay null.
 */
package unnamed

/**
 * One group row of a grouped list: its header (an outlet name or a month) and the group's
 * packages, balances or transactions.
 */
class PacketItem {
    var tanggal: String? = null
    var kuota: ArrayList<Order> = ArrayList()
    var saldo: ArrayList<SaldoModel> = ArrayList()
    var list: List<PesananModel> = ArrayList()
}
