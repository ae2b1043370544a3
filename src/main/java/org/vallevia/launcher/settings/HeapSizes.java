/*
 * Gives a fresh array of heap size choices, descending from 2048 to 512.
 */
package org.vallevia.launcher.settings;

public class HeapSizes {

    public static Integer[] getHeapSizes() {
        return new Integer[]{ 2048, 1536, 1024, 768, 512 };
    }

}
