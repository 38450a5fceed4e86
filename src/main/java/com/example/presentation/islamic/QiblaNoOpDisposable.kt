/*
 * Effect cleanup handle whose dispose does nothing, for effects that need no cleanup.
 */
package com.example.presentation.islamic

import androidx.compose.runtime.DisposableEffectResult

class QiblaNoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
