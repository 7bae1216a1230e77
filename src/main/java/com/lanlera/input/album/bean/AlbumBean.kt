/*
 * Maps one photo file to a Realm record keyed by its path, with the file's modification time
 * alongside; fromFilePath builds an unmanaged instance from a path on disk.
 */
package com.lanlera.input.album.bean

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.File

/**
 * A pet photo of the album, stored in Realm by its file path. isSelected is the album screen's
 * edit state only and is not stored.
 */
open class AlbumBean : RealmObject() {
    @PrimaryKey
    var uri: String = ""
    var lastModified: Long = 0
    @Ignore
    var isSelected: Boolean = false

    /**
     * One photo is one uri: the album finds a cell's bean in its list by equality, and its list is
     * replaced by fresh copies on every reload.
     */
    override fun equals(other: Any?) = other is AlbumBean && other.uri == uri

    /**
     * Hashes the same field that equals compares, so hash-based collections agree with uri
     * equality; lastModified and isSelected play no part.
     */
    override fun hashCode() = uri.hashCode()

    companion object {
        /**
         * Null when there is no file at path; lastModified is the file's, in milliseconds.
         */
        @JvmStatic
        fun fromFilePath(path: String): AlbumBean? {
            val file = File(path)
            // The existence check comes first, so a bean is never built for a path with no file
            // behind it.
            if (!file.exists()) return null
            return AlbumBean().apply {
                uri = path
                lastModified = file.lastModified()
            }
        }
    }
}
