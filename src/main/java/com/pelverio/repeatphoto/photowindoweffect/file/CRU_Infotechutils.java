/*
 * Pairs display names with animation kinds in two parallel lists. add appends to both, so index i
 * in list matches index i in anims.
 */
package com.pelverio.repeatphoto.photowindoweffect.file;

import java.util.LinkedList;
import java.util.List;

public class CRU_Infotechutils {
    public List<String> list = new LinkedList<String>();
    public List<CRU_Infotechanim> anims = new LinkedList<CRU_Infotechanim>();


    public void add(String filterName, CRU_Infotechanim filter) {
        list.add(filterName);
        anims.add(filter);
    }
}
