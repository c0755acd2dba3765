/*
 * Does nothing, so calling it any number of times has no effect.
 */
package com.oblenix.terminal_base.utils.adsUtils

/** This terminal plays no ads, so there is nothing to release. */
object PlayAds {
    fun destroy() {}
}
