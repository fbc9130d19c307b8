package com.lanravo.jobs.rules;

import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A rule the match jobs rest on, without launching the SDK. */
@RunWith(RobolectricTestRunner.class)
public class MatchRandomRulesTest {

    /** Both players of a match draw one sequence from Lanravo.getRandom(); another match draws another. */
    @Test
    public void playersOfOneMatchDrawTheSameNumbersAndAnotherMatchOthers() {
        List<Integer> first = drawsDuring(match("501"));
        assertTrue(new HashSet<>(first).size() > 1);
        assertNotEquals(first, drawsDuring(match("502")));
        assertEquals(first, drawsDuring(match("501")));
    }

    /** Each draw asks Lanravo.getRandom() anew, as a game does, while the match is the current one. */
    private static List<Integer> drawsDuring(Match match) {
        LanravoContext.setCurrentMatch(null, match);
        List<Integer> draws = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            draws.add(Lanravo.getRandom().nextInt(1, 1000000));
        }
        LanravoContext.clearCurrentMatch();
        return draws;
    }

    /** The match as each device reads it from the server's record. */
    private static Match match(String id) {
        WritableNativeMap record = new WritableNativeMap();
        record.putString("id", id);
        return Match.createFromReadableMap(record);
    }
}
