package com.selvetix.htkjtrip.imageloader;

/**
 * The load request a {@link BaseImageLoaderStrategy} performs. Nothing in the app builds one yet,
 * so it carries no fields.
 */
public class ImageLoader {
}
