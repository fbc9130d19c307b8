package com.lanravo.jobs.rules;

import android.app.Application;
import android.util.Xml;

import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.FullBackupContent;
import com.lanravo.model.Match;
import com.lanravo.util.XmlParseHelper_Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Rules the match and integration jobs rest on, without launching the SDK. */
@RunWith(RobolectricTestRunner.class)
public class MatchRandomAndBackupRulesTest {

    /** Both players of a match draw one sequence from Lanravo.getRandom(); another match draws another. */
    @Test
    public void playersOfOneMatchDrawTheSameNumbersAndAnotherMatchOthers() {
        List<Integer> first = drawsDuring(match("501"));
        assertTrue(new HashSet<>(first).size() > 1);
        assertNotEquals(first, drawsDuring(match("502")));
        assertEquals(first, drawsDuring(match("501")));
    }

    /** The rules the app declares exclude the OTA files, so verification passes; a game that includes them fails it. */
    @Test
    public void backupRulesAreReadAsIntegrationVerificationChecksThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FullBackupContent declared = XmlParseHelper_Factory.newXmlParseHelper()
                .parse(app.getResources().getXml(app.getApplicationInfo().fullBackupContent), FullBackupContent.class);
        assertTrue(declared.getExcludes().contains("file", "ota"));
        assertFalse(declared.getIncludes().contains("file", "ota"));

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<full-backup-content><include domain=\"sharedpref\" path=\"game.xml\"/>"
                + "<unknown><exclude domain=\"file\" path=\"ota\"/></unknown><include domain=\"file\" path=\"ota\"/></full-backup-content>"));
        FullBackupContent game = XmlParseHelper_Factory.newXmlParseHelper().parse(parser, FullBackupContent.class);
        assertTrue(game.getIncludes().contains("file", "ota"));
        assertTrue(game.getIncludes().contains("sharedpref", "game.xml"));
        assertFalse(game.getExcludes().contains("file", "ota"));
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
