// Stand-in for the LitePal ORM (org.litepal), which no registry here serves: only the members that
// this project calls, doing the real work on SQLite through Android's SQLiteDatabase. One table a
// model class, named after it, with a column a field, made when first used.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import org.litepal.crud.LitePalSupport
import org.litepal.crud.callback.SaveCallback
import java.lang.reflect.Modifier
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Always opens litepal.db and ignores litepal.xml, whereas LitePal takes the database name,
 * version and mapped classes from that file.
 */
object LitePal {
    private var db: SQLiteDatabase? = null
    private val tables = HashSet<String>()

    @Synchronized
    fun initialize(context: Context) {
        tables.clear()
        db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null)
    }

    @Synchronized
    internal fun db(type: Class<*>): SQLiteDatabase {
        val db = db!!
        // An existing table is never altered, so a new model field gets no column, unlike LitePal,
        // which upgrades tables when the version rises.
        if (tables.add(table(type))) db.execSQL("CREATE TABLE IF NOT EXISTS ${table(type)} (id INTEGER PRIMARY KEY AUTOINCREMENT" +
            columns(type).joinToString("") { ", ${it.name} " + if (it.type == String::class.java) "TEXT" else "INTEGER" } + ")")
        return db
    }

    internal fun table(type: Class<*>) = type.simpleName.lowercase()

    private fun columns(type: Class<*>) = type.declaredFields
        .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
        .onEach { it.isAccessible = true }

    internal fun values(model: Any) = ContentValues().apply {
        for (f in columns(model.javaClass)) when (val v = f.get(model)) {
            null -> putNull(f.name)
            is Boolean -> put(f.name, if (v) 1 else 0)
            is Number -> put(f.name, v.toLong())
            else -> put(f.name, v.toString())
        }
    }

    private fun <T> read(type: Class<T>, c: Cursor): T = type.getDeclaredConstructor().newInstance().also { model ->
        for (f in columns(type)) {
            val i = c.getColumnIndexOrThrow(f.name)
            // Only String, Int, Long and Boolean fields load here and other types throw, where
            // LitePal also maps float, double and Date.
            f.set(model, when (f.type) {
                String::class.java -> c.getString(i)
                Int::class.java -> c.getInt(i)
                Long::class.java -> c.getLong(i)
                Boolean::class.java -> c.getInt(i) != 0
                else -> error("no column type for ${f.type}")
            })
        }
        (model as LitePalSupport).rowId = c.getLong(c.getColumnIndexOrThrow("id"))
    }

    fun where(vararg conditions: String) = Query(conditions)

    fun <T> findAll(type: Class<T>) = Query(arrayOf()).find(type)

    fun deleteAll(type: Class<*>, vararg conditions: String) =
        db(type).delete(table(type), conditions.firstOrNull(), conditions.drop(1).toTypedArray())

    private val saver = Executors.newSingleThreadExecutor()

    /** Saves the models on the saver thread; listeners hear of it on the main thread, in the order of the saves. */
    fun <T : LitePalSupport> saveAllAsync(models: Collection<T>) = AsyncSave(saver.submit(Callable { models.map { it.save() }.all { it } }))

    /** The where conditions as the callers write them: the clause, then its values as parameters. */
    class Query internal constructor(private val conditions: Array<out String>) {
        private fun <R> query(type: Class<*>, columns: Array<String>?, read: (Cursor) -> R) =
            db(type).query(table(type), columns, conditions.firstOrNull(), conditions.drop(1).toTypedArray(), null, null, null)
                .use(read)

        fun <T> find(type: Class<T>): MutableList<T> = query(type, null) { c ->
            MutableList(c.count) { c.moveToPosition(it); read(type, c) }
        }

        fun count(type: Class<*>) = query(type, arrayOf("count(*)")) { it.moveToFirst(); it.getInt(0) }
    }

    class AsyncSave internal constructor(private val saved: Future<Boolean>) {
        fun listen(callback: SaveCallback) = saver.execute {
            val success = runCatching { saved.get() }.getOrDefault(false)
            Handler(Looper.getMainLooper()).post { callback.onFinish(success) }
        }
    }
}
