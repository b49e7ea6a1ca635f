/*
 * Mutable data class with four properties that default to empty strings and zero.
 */
package unnamed

data class SaldoModel(
    var id: String = "",
    var nama_outlet: String = "",
    var saldo: Long = 0,
    var id_outlet: String = ""
)
