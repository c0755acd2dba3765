/*
 * Fixes the start-up order of each screen: the layout from layoutId is set first, then initView,
 * then initData, so initData can rely on the views initView prepared.
 */
package com.oblenix.terminal_base.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initView()
        initData()
    }

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
}
