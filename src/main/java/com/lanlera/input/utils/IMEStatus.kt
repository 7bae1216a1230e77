/*
 * Keyboard states from least to most ready.
 */
package com.lanlera.input.utils

enum class IMEStatus {
    Disabled,
    EnabledNotDefault,
    Default
}
