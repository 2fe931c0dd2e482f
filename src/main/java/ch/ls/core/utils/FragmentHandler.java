package ch.ls.core.utils;

import java.util.Random;

/** Helpers shared by fragments. */

public class FragmentHandler {
    private static final String TAG = FragmentHandler.class.getSimpleName();
    /**
     * Creates an id that identifies a flow of fragments.
     *
     * @return random int.
     */
    public static int createFlowId() {
        // Any value in the int range, negative included. Two calls can return the same id.
        Random random = new Random();
        int s = random.nextInt();
        return s;
    }
}
