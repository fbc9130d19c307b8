/*
 * Drives game deep links through each SDK entry point once the home activity is up: the dispatcher
 * activity, the game's launch intent, DeepLinkUtil directly, and the LanravoModule native methods
 * that JavaScript calls. Most destinations are checked through the events emitted to JavaScript,
 * as recorded on ReactContext, or through the fragment shown. The launch-intent case shows the
 * order the code needs: the link is held until setHomeScreenMounted is set and
 * processDeepLinkIntent is called. Links for other games are checked through the activity intent
 * started via Robolectric's package manager.
 */
package com.lanravo.jobs.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.facebook.react.bridge.ReactContext;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.SdkTest;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.Host;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.deeplink.DeepLinkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends SdkTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void gameLinksGoToTheirDestinationsOnceHomeIsMounted() throws Exception {
        launchUntil(HomeActivity.class);
        // The live React context, used to call native methods the way the home screen's JavaScript
        // would.
        ReactContext js = LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext();

        // Through the dispatcher: skipping the first-run screens is done at once, mounted or not.
        LanravoUserPreferences user = LanravoUserPreferences.instance(mApp);
        // Checked first, so the later wait proves the dispatcher is what set the flag.
        assertFalse(user.hasSeenFTUE());
        mApp.startActivity(new Intent(Intent.ACTION_VIEW, link("?link=skipFTUE"))
                .setClass(mApp, DeepLinkDispatcherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(runUntil(user::hasSeenFTUE));

        // On the game's launch intent: kept until the home screen's JavaScript has mounted.
        ReactContext.clearEmittedEvents();
        Host.launch(ExampleGameActivity.class, new Intent(Intent.ACTION_VIEW, link("?link=showStore")));
        runUntilScreen(HomeActivity.class);
        // Home is on screen but not yet marked as mounted, so no store event may have been emitted
        // yet.
        assertFalse(emitted("switchToTab", "STORE"));
        js.callNativeMethod("LanravoModule", "setHomeScreenMounted", true);
        js.callNativeMethod("LanravoModule", "processDeepLinkIntent");
        assertTrue(runUntil(() -> emitted("switchToTab", "STORE")));

        // The other destinations, as DeepLinkUtil maps them.
        DeepLinkUtil util = LanravoApplicationDelegate.getDeepLinkUtil();
        util.processDeepLinkIntent(new Intent(Intent.ACTION_VIEW, link("?link=showTrophies")));
        assertNotNull(runUntilFragment(TrophyHomeFragment.class));
        // Each row holds the link, the expected event name, and the event data as String.valueOf
        // prints it. For example, templateId 5 comes back as the double 5.0, and %20 is decoded to
        // a space.
        String[][] cases = {
                {"?link=matchSelect", "switchToTab", "PLAY"},
                {"?link=showLeaderboards", "switchToTab", "LEAGUES"},
                {"?link=showChat", "ShowChatMenu", "{}"},
                {"?link=showChat?roomName=lobby", "ShowChatMenu", "{chatRoomName=lobby}"},
                {"?link=showNews", "LaunchLanravoNews", "null"},
                {"?link=redeemPromo/?code=ABC", "redeemPromo", "ABC"},
                {"?link=showTournament?templateId=5&text=Hi%20there", "HighlightTournamentFromDeepLink", "{id=5.0, text=Hi there}"},
        };
        for (String[] c : cases) {
            util.processDeepLinkIntent(new Intent(Intent.ACTION_VIEW, link(c[0])));
            assertTrue(c[0], runUntil(() -> emitted(c[1], c[2])));
        }

        // A friend tournament to join, as the deferred sign-in check builds it (with no game id).
        util.processDeepLinkIntent(util.getDirectIntent(null, "m77", "C77", DeepLinkUtil.WRONG_GAME_DEEP_LINK_FT_JOIN));
        assertTrue(runUntil(() -> emitted("DisplayMatchResultsFromDeepLink", "{matchId=m77, userId=" + user.getUser().getId() + "}")));

        // A link for another installed game opens that game.
        Uri other = Uri.parse("lanravo.gamelinks.5678://lanravo.com");
        // Gives the other game's scheme an activity to resolve to, so the wrong-game link has
        // something to open.
        installGameFor(other);
        js.callNativeMethod("LanravoModule", "handleWrongGameDeepLink", "5678", "m9", "C9", DeepLinkUtil.WRONG_GAME_DEEP_LINK_FT_INVITE);
        // Robolectric records started activities, and the next one is the intent that the
        // wrong-game call started.
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(other.getScheme(), opened.getData().getScheme());
        assertEquals("m9", opened.getStringExtra(DeepLinkUtil.MATCH_ID));

        // On a Samsung device, a game that is not installed opens on its own store page.
        ShadowBuild.setManufacturer("samsung");
        // The package named here has no installed activity, so the call falls back to a store
        // link, in Samsung's form because of the manufacturer set just above.
        js.callNativeMethod("LanravoModule", "handleWrongGameDeepLink", "com.example.thirdgame", "m9", "C9", DeepLinkUtil.WRONG_GAME_DEEP_LINK_FT_INVITE);
        assertEquals("samsungapps://ProductDetail/com.example.thirdgame", shadowOf(mApp).getNextStartedActivity().getDataString());
    }

    private static Uri link(String path) {
        // Every link uses the 1234 game scheme, with the path appended as given, query string
        // included.
        return Uri.parse("lanravo.gamelinks.1234://lanravo.com/" + path);
    }

    private void installGameFor(Uri link) throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.othergame";
        shadowOf(mApp.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName(game.packageName, game.packageName + ".Main");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(link.getScheme());
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static boolean emitted(String name, String data) {
        // Data is compared through String.valueOf, so a null payload matches "null" and maps match
        // by their printed form.
        return ReactContext.getEmittedEvents().stream().anyMatch(e -> e.name.equals(name) && data.equals(String.valueOf(e.data)));
    }
}
