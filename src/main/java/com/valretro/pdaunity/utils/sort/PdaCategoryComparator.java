/*
 * Sorts app menus in ascending sequence. Equal sequences compare as 0.
 */
package com.valretro.pdaunity.utils.sort;

import com.valretro.pdaunity.model.menu.PdaAppMenu;

import java.util.Comparator;

public class PdaCategoryComparator implements Comparator<PdaAppMenu> {
    @Override
    public int compare(PdaAppMenu o1, PdaAppMenu o2) {
        int sequence1 = o1.getSequence();
        int sequence2 = o2.getSequence();

        // Explicit comparisons rather than subtraction keep extreme int values ordered correctly.
        if (sequence1 > sequence2){
            return 1;
        }else if (sequence1 < sequence2){
            return -1;
        }else {
            return 0;
        }
    }
}
