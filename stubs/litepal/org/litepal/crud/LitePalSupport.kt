// Stand-in for LitePal's model base class (see stubs/litepal/org/litepal/LitePal.kt).
package org.litepal.crud

import org.litepal.LitePal

/**
 * The saved row's id is internal here with no public accessor, unlike LitePal's model, which
 * offers getBaseObjId and isSaved.
 */
abstract class LitePalSupport {
    /** The row of a saved or loaded model, 0 for a new one. */
    @Transient
    internal var rowId = 0L

    private fun insert(): Boolean {
        rowId = LitePal.db(javaClass).insert(LitePal.table(javaClass), null, LitePal.values(this))
        return rowId > 0
    }

    /** Inserts a new model, updates a loaded one. */
    fun save(): Boolean = if (rowId == 0L) insert() else
        LitePal.db(javaClass).update(LitePal.table(javaClass), LitePal.values(this), "id=?", arrayOf("$rowId")) > 0

    fun delete(): Int {
        if (rowId == 0L) return 0
        return LitePal.db(javaClass).delete(LitePal.table(javaClass), "id=?", arrayOf("$rowId")).also { rowId = 0 }
    }

    /** Updates the rows that the conditions match, else inserts. */
    fun saveOrUpdate(vararg conditions: String): Boolean = LitePal.db(javaClass).update(
        LitePal.table(javaClass), LitePal.values(this), conditions.firstOrNull(), conditions.drop(1).toTypedArray()
    ) > 0 || insert()
}
