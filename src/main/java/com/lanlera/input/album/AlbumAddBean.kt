package com.lanlera.input.album

/**
 * The "add photo" cell kept last in the album grid.
 */
class AlbumAddBean
