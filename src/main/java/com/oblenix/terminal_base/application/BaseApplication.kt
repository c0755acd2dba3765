/*
 * Starts the process: it sets the shared context, the LitePal database, logging and the speech
 * engine, then loads every User and CardUser row into two maps that last for the life of the
 * process. A swipe is looked up in memory, from card number to CardUser to userId to User, so the
 * maps must be filled before the first card is read. The getters hand out the maps themselves, so
 * a refill by one caller is seen by every reader at once.
 */
package com.oblenix.terminal_base.application

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.oblenix.terminal_base.bean.CardUser
import com.oblenix.terminal_base.bean.User
import com.oblenix.terminal_base.utils.otherUtil.ttsUtils
import org.litepal.LitePal
import timber.log.Timber
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

open class BaseApplication : Application() {
    companion object {
        /**
         * Null until onCreate runs; DataConstants and NetworkUtil read it with !!, so they must
         * not run before start-up.
         */
        var context: Context? = null
        private val usersById = HashMap<String, User>()
        private val cardsByNo = HashMap<String, CardUser>()

        /** userId -> User, loaded at start and refilled by the people update. */
        fun getAllUsersByCards() = usersById

        /** cpuNo -> CardUser, loaded at start and refilled by the people update. */
        fun getAllCards() = cardsByNo
    }

    var needCheckSameOnew = true

    override fun onCreate() {
        super.onCreate()
        context = this
        LitePal.initialize(this)
        Timber.plant(Timber.DebugTree())
        ttsUtils.init(this)
        // Clearing first lets a repeated onCreate reload from the tables without keeping old
        // entries; when two rows share a userId or cpuNo, the last one read wins.
        usersById.clear()
        cardsByNo.clear()
        LitePal.findAll(User::class.java).forEach { usersById[it.userId] = it }
        LitePal.findAll(CardUser::class.java).forEach { cardsByNo[it.cpuNo] = it }
    }

    /** Lets HttpsURLConnection accept the server's certificate, whoever signed it. */
    @SuppressLint("TrustAllX509TrustManager", "BadHostnameVerifier")
    fun handleSSLHandshake() {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(null, arrayOf(trustAll), null)
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        HttpsURLConnection.setDefaultHostnameVerifier { _, _ -> true }
    }
}
