// Stand-in for LitePal's save listener (see stubs/litepal/org/litepal/LitePal.kt).
package org.litepal.crud.callback

interface SaveCallback {
    fun onFinish(success: Boolean)
}
