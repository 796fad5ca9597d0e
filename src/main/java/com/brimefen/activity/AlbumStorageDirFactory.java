/*
 * Abstract base whose subclasses turn an album name into a storage directory.
 */
package com.brimefen.activity;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
