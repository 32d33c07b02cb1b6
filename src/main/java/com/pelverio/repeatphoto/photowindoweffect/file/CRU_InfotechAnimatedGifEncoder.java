package com.pelverio.repeatphoto.photowindoweffect.file;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

/**
 * The GIF encoder that the photo window and the camera save with: Glide's.
 */
public class CRU_InfotechAnimatedGifEncoder extends AnimatedGifEncoder {
}
