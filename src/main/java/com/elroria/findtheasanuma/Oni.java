package com.elroria.findtheasanuma;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the asset that hides the game's Garbevan id and key. It decodes nothing here, so
 * TitleActivity.getGameConfig gets no config and the game plays offline.
 */
final class Oni {

    DataInputStream decryptStream(InputStream in) throws IOException {
        throw new IOException("no decoder");
    }
}
