/*
 * Strategy contract for loading an image described by an ImageLoader.
 */
package com.selvetix.htkjtrip.imageloader;

public interface BaseImageLoaderStrategy {
    void loadImage(ImageLoader loader);
}
