/*
 * No-op cancel listener that NativeRequest uses by default, so cancel never needs a null check.
 */
package com.garbevan.ui;

final class NullNativeRequestListener implements NativeRequestListener {

    @Override
    public final void onCancel() {
        
    }

}
