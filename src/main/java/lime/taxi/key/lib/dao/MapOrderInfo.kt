/*
 * Wraps a map from string keys to ParamRespOrderInfo values.
 */
package lime.taxi.key.lib.dao

import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

data class MapOrderInfo(
	val value: Map<String, ParamRespOrderInfo>
)
