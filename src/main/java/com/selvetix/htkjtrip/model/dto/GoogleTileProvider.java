/*
 * Supplies map tile URLs to the AMap 2D map by filling a fixed URL template with a language code
 * and the tile's x, y and zoom. The language chosen at construction sets the hl parameter, and the
 * width and height are echoed back through getTileWidth and getTileHeight.
 */
package com.selvetix.htkjtrip.model.dto;

import com.amap.api.maps2d.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class GoogleTileProvider extends UrlTileProvider{

    /**
     * Placeholders are filled in order: %s for the language, then %d for x, y and zoom.
     */
    private static final String googleTileUrl = "http://mt2.google.cn/vt/lyrs=m@167000000&hl=%s&gl=cn&x=%d&y=%d&z=%d&s=Galil";

    public static final int LANG_CN = 0;
    public static final int LANG_EN = 1;

    private int width;
    private int height;
    private int language = LANG_CN;

    /**
     * Uses 256x256 tiles for both the superclass and width and height.
     */
    public GoogleTileProvider() {
        super(256, 256);
        this.width = 256;
        this.height = 256;
    }

    public GoogleTileProvider(int width, int height, int language) {
        super(width, height);
        this.width = width;
        this.height = height;
        this.language = language;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        try {

            String lang;
            // Any language value other than LANG_EN, including unknown numbers, falls through to
            // zh-CN.
            switch (language) {
                case LANG_EN:
                    lang = "en";
                    break;
                case LANG_CN:
                default:
                    lang = "zh-CN";
                    break;
            }

            return new URL(String.format(googleTileUrl, lang, x, y, zoom));
        } catch (MalformedURLException e){
            return null;
        }
    }

    @Override
    public int getTileWidth() {
        return width;
    }

    @Override
    public int getTileHeight() {
        return height;
    }
}
