package com.galsato.tools;

/**
 * Only the parameter type of MemorizeImageEditActivity.saveImageActivity.
 */
public class GalleryAdapter {
}
