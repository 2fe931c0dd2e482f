/*
 * Random subclass that adds an inclusive range draw.
 */
package ch.ls.si.utilities;

import java.util.Random;

public class RandomUtils extends Random {


    private static final long serialVersionUID = 6150776663678643484L;

    public int nextInt(int min, int max) {
        // min 2, max 5 gives nextInt(4) plus 2, which is 2 to 5. If max is below min, the bound is
        // not positive and nextInt throws.
        return (min != max) ? (nextInt(max - min + 1) + min) : max;
    }


}
