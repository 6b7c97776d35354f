package lime.taxi.key.lib.ngui.orderprogress

import lime.taxi.taxiclient.webAPIv2.Point

/**
 * Moves the map camera to a point of the trip over duration ms; force skips the wait for the
 * update timeout.
 */
interface OnMapCameraUpdate {
    fun animateCamera(location: Point, duration: Int, force: Boolean)
}
