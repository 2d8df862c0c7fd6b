/*
 * Builds the path of a named album folder inside the shared public Pictures directory; the folder
 * itself is not created here.
 */
package utils;

import android.os.Environment;

import java.io.File;

public class PathFolderStoragePhotoAlbum {

    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
