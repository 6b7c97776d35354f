/*
 * Immutable record of one active order's id, state, info, creation time and priority flag.
 */
package lime.taxi.key.lib.service.appstates

import java.util.Date

data class ActiveOrderInfo(
    val orderRefId: String?,
    val state: Int,
    val info: String?,
    val createTime: Date?,
    val priorityState: Boolean
)
