package com.lanravo.util;

import com.lanravo.model.Match;

/**
 * Holds the random generator of the current match. Joining a match (seedRandomForJoin) creates it,
 * seeded from the match id that every player of the match shares; later calls for the same match
 * get the same generator, which goes on from where it stopped.
 */
public class LanravoRandomUtils {

    private static LanravoRandomUtils sInstance;

    private final String mMatchId;
    private final LanravoRandom mRandom;

    private LanravoRandomUtils(String aMatchId, LanravoRandom aRandom) {
        mMatchId = aMatchId;
        mRandom = aRandom;
    }

    /**
     * The generator of aMatch: the held one when it belongs to the same match id, else a new one
     * seeded from the id, which replaces it. A null match, or one without an id, gets a generator
     * of its own that is not held.
     */
    public static synchronized LanravoRandomUtils getInstance(Match aMatch) {
        String matchId = aMatch != null ? aMatch.getId() : null;
        if (matchId == null) {
            return new LanravoRandomUtils(null, new LanravoRandom());
        }
        if (sInstance == null || !matchId.equals(sInstance.mMatchId)) {
            sInstance = new LanravoRandomUtils(matchId, new LanravoRandom(seedFor(matchId)));
        }
        return sInstance;
    }

    public LanravoRandom getRandom() {
        return mRandom;
    }

    /**
     * A 64-bit hash of the id, the same on every device.
     */
    private static long seedFor(String aMatchId) {
        long seed = 0;
        for (int i = 0; i < aMatchId.length(); i++) {
            seed = 31 * seed + aMatchId.charAt(i);
        }
        return seed;
    }
}
