/*
 * The four Droste filter kinds that createFilter in CRU_InfotechCamAnim turns into filters.
 */
package com.pelverio.repeatphoto.photowindoweffect.file;

public enum CRU_Infotechanim {
    DROSTE_SQUARE,
    DROSTE_SPIRAL,
    DROSTE_SQUARE_MOVING,
    DROSTE_SPIRAL_MOVING
}
