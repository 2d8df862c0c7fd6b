/*
 * Receives a static map outcome: success flag, cache origin and decoded image.
 */
package utils.maps;

import android.graphics.Bitmap;

public interface StaticMapCreatorCallback {
    void onMapCreatorResult(boolean result, boolean fromCache, Bitmap resultImage);
}
