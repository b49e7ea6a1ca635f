package com.vellefen.custom.eatorelaundry.view.pesanan

import unnamed.ReportFragment

/**
 * MainActivity's orders tab: the customer's orders still in progress, grouped by outlet. It is
 * ReportFragment, which RiwayatActivitySingle also shows as its first tab; MainActivity reloads it
 * through loadOrders when the transactions change.
 */
typealias PesananActivity = ReportFragment
