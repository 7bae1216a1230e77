/*
 * An input method service that adds nothing to the platform base class.
 */
package com.lanlera.input.service

import android.inputmethodservice.InputMethodService

class IMEService: InputMethodService()
