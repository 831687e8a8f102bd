/*
 * No-op predicate: it starts disabled, ignores lifecycle calls, never fires moveCallback and
 * always allows snapping.
 */
package io.gallero.sdk.camera.autosnapping

class StubShakeAutoSnappingPredicate: IShakeAutoSnappingPredicate {
    override var isEnabled: Boolean = false
    override var moveCallback: (() -> Unit)? = null

    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun checkState(param: Unit): Boolean {
        return true
    }
}
