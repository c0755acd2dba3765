/*
 * Gives callers the application context, valid only after MyApplication.onCreate.
 */
@file:JvmName("MyApplicationKt")

package com.oblenix.terminal_old_handset.application

import android.content.Context

fun getApplicationContext(): Context = MyApplication.INSTANCE.applicationContext
