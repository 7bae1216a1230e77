/*
 * Inserts and deletes AlbumBean rows in the Realm taken from App.current, running each transaction
 * through MainLooper.runOnUiThread.
 */
package com.lanlera.input.utils

import com.lanlera.input.album.bean.AlbumBean
import com.lanlera.input.app.App
import io.realm.Realm

object DbHelper {
    val realm: Realm = App.current.realm

    fun insertAlbums(beans: List<AlbumBean>) {
        MainLooper.runOnUiThread(Runnable {
            realm.executeTransaction { db: Realm ->
                db.insertOrUpdate(beans)
            }
        })
    }

    fun deleteAlbums(beans: List<AlbumBean>) {
        // The uris are collected before posting, and the query matches stored albums by uri.
        val uris = beans.map { it.uri }.toTypedArray()
        MainLooper.runOnUiThread(Runnable {
            val results = realm.where(AlbumBean::class.java).`in`("uri", uris).findAll()
            realm.executeTransaction { results.deleteAllFromRealm() }
        })
    }


}
