package com.lanravo.util;

import java.util.Random;

/**
 * The random numbers of a match, from Lanravo.getRandom(). Generators built with the same seed
 * give the same sequence of draws on every device, so both players of a match draw alike.
 */
public class LanravoRandom {

    private final Random mRandom;

    LanravoRandom(long aSeed) {
        mRandom = new Random(aSeed);
    }

    /**
     * Not bound to a match: seeded differently each time.
     */
    LanravoRandom() {
        mRandom = new Random();
    }

    /**
     * A whole number from aMin up to and including aMax; aMax must not be below aMin.
     */
    public int nextInt(int aMin, int aMax) {
        return aMin + mRandom.nextInt(aMax - aMin + 1);
    }

    /**
     * A float from 0 (included) to 1 (excluded).
     */
    public float nextFloat() {
        return mRandom.nextFloat();
    }
}
