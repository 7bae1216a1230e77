/*
 * Hooks each tool board implements; BoardMgr calls open on a fresh instance.
 */
package com.lanlera.input.boards;

import android.os.Bundle;

public interface IBoard {

    void open(Bundle bundle);
    void close();
}
