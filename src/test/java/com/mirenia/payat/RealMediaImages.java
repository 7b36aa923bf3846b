package com.mirenia.payat;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow of MediaStore.Images.Media hands back a blank 100 x 100 bitmap for any
 * picture; this one has nothing of its own, so the real getBitmap decodes the picture chosen.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaImages {
}
