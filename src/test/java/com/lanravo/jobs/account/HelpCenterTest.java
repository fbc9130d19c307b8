/*
 * Walks the help centre from home in one sequence. It resets the tutorials and views the game
 * tutorial, opens an FAQ answer, and fills the contact form after a guest's save-account step and
 * a rebuild from saved state. It then reads and replies to a support ticket and opens a player
 * report. Later steps rest on earlier ones: the ticket the form submits is the one answered and
 * read, and the unread counts set on the server drive the getUnreadSupportMessages checks.
 */
package com.lanravo.jobs.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.ContactUsFragment;
import com.lanravo.fragment.FAQFragment;
import com.lanravo.fragment.GameTutorialFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.SupportMessageDetailsFragment;
import com.lanravo.fragment.SupportMessagesFragment;
import com.lanravo.model.UserProfile;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest extends AccountJobs {
    @Test
    public void tutorialsFaqContactUsAndSupportMessages() throws Exception {
        HomeActivity home = home();
        LanravoUserPreferences prefs = LanravoUserPreferences.instance(home);
        // Marking trophies seen first lets the reset be checked by the flag turning back to false.
        prefs.setSeenTrophies(true);
        go("HelpCenterMenu");
        HelpFragment help = until(HelpFragment.class);

        // Reset tutorials, then the game tutorial with the image the settings name.
        ReactContext.clearEmittedEvents();
        tapRow(help, R.id.RESET_TUTORIALS);
        assertTrue(runUntil(() -> alertShows(R.string.skz_help_reset_tutorial_successful)));
        assertFalse(prefs.hasSeenTrophies());
        assertTrue(emitted("ResetBasicTutorials"));
        tapRow(help, R.id.VIEW_GAME_TUTORIAL);
        GameTutorialFragment tutorial = until(GameTutorialFragment.class);
        // The setting holds a full URL; cutting off the server's base URL leaves the path in the
        // form the request log records it.
        String image = mServer.getSettings().get("tutorial_image_url").substring(mServer.getUrl().length());
        assertTrue(runUntil(() -> mServer.getRequests().contains("GET " + image)));
        click(tutorial, R.id.skz_game_tutorial_close);
        assertTrue(runUntil(() -> !tutorial.isAdded()));

        // FAQ: a tapped question opens its answer.
        tapRow(help, R.id.FAQS);
        FAQFragment faq = until(FAQFragment.class);
        LinearLayout pages = faq.getView().findViewById(R.id.skz_faq_pages);
        // There is one child per question in the string array; child 1 is the second question,
        // whose answer stays hidden until its title is tapped.
        assertEquals(faq.getResources().getStringArray(R.array.skz_faq_questions).length, pages.getChildCount());
        View answer = pages.getChildAt(1).findViewById(R.id.skz_faq_page_text);
        assertEquals(View.GONE, answer.getVisibility());
        pages.getChildAt(1).findViewById(R.id.skz_faq_page_title).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());

        // Contact us (from the FAQ): a guest saves the account first, in the JavaScript flow that then opens the form.
        click(faq, R.id.skz_faq_contact);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the dialog raised by the contact button was pressed just above;
        // the JavaScript side must then be asked to show the save-account flow.
        assertTrue(runUntil(() -> emitted("DisplaySaveAccountFlow")));
        // The test plays the JavaScript side: calling the stored completion with an empty callback
        // lets the native side go on and open the form.
        js("executeStoredSaveAccountFlowCompletion", (Callback) args -> { });
        ContactUsFragment form = until(ContactUsFragment.class);
        Spinner subjects = form.getView().findViewById(R.id.skz_contact_us_spinner);
        assertTrue(runUntil(() -> subjects.getAdapter() != null));
        // Each ticket subject from the server is one spinner entry.
        assertEquals(mServer.getTicketSubjects().size(), subjects.getAdapter().getCount());
        click(form, R.id.SUBMIT);
        // Submitting with no message must show the empty-message alert, which leaves the later
        // wait for exactly one ticket to count only the real submission.
        assertTrue(runUntil(() -> alertShows(R.string.skz_contact_us_empty_message_error)));
        // Index 2 is the third subject, which the ticket check below expects as its subject.
        subjects.setSelection(2);
        type(form, R.id.match_id_text, "m-77");
        type(form, R.id.ticket_text, "My prize never came.");
        // The form is recreated from its saved state: the typed message comes back as text, not as a hint.
        Fragment.SavedState state = home.getSupportFragmentManager().saveFragmentInstanceState(form);
        // A fresh instance given the saved state plays Android's part in rebuilding the form.
        ContactUsFragment recreated = new ContactUsFragment();
        recreated.setInitialSavedState(state);
        home.navigateTo(recreated);
        assertTrue(runUntil(() -> recreated.getView() != null));
        EditText message = recreated.getView().findViewById(R.id.ticket_text);
        assertEquals("My prize never came.", message.getText().toString());
        assertEquals(home.getString(R.string.skz_ticket_text_hint), message.getHint().toString());
        click(recreated, R.id.SUBMIT);
        // The rebuilt form must submit the spinner choice, the match id and the message kept from
        // before.
        assertTrue(runUntil(() -> mServer.getTickets().size() == 1));
        Map<String, Object> ticket = mServer.getTickets().get(0);
        assertEquals(mServer.getTicketSubjects().get(2), ticket.get("subject"));
        assertEquals("My prize never came.", ticket.get("message"));
        assertEquals("m-77", ticket.get("match_id"));

        // Support messages: support answers; the unread count comes from the server and drops once read.
        String id = user().getId();
        String comments = "/users/" + id + "/support_tickets/" + ticket.get("id") + "/comments";
        HttpURLConnection reply = (HttpURLConnection) new URL(mServer.getUrl() + comments).openConnection();
        // The comment is posted with the SDK's own stored access token as a Bearer header, so the
        // backend takes it as a call for this user.
        reply.setRequestProperty("Authorization", "Bearer " + LanravoPreferences.instance().getGrant().accessToken);
        reply.setDoOutput(true);
        reply.getOutputStream().write("{\"message\":\"It is on its way.\"}".getBytes("UTF-8"));
        assertEquals(200, reply.getResponseCode());
        // The ticket's flag and the user's unread count are set by hand so the next help menu has
        // an unread message to report.
        ticket.put("has_unread_comments", true);
        mServer.getUser(id).put("unread_support_message_count", 1);
        go("HelpCenterMenu");
        help = until(HelpFragment.class);
        // The wait needs the server's count of 1 in the preferences before the messages row is
        // tapped.
        assertTrue(runUntil(() -> prefs.getUnreadSupportMessages() == 1));
        tapRow(help, R.id.SUPPORT_MESSAGES);
        RecyclerView tickets = until(SupportMessagesFragment.class).getView().findViewById(R.id.skz_messages_holder);
        assertTrue(runUntil(() -> tickets.getChildCount() == 1));
        assertEquals(ticket.get("subject"), text(tickets.getChildAt(0), R.id.skz_message_subject));
        // The single ticket row carries the subject chosen in the form and shows the unread
        // indicator.
        assertEquals(View.VISIBLE, tickets.getChildAt(0).findViewById(R.id.skz_message_unread_indicator).getVisibility());
        tickets.getChildAt(0).performClick();
        SupportMessageDetailsFragment details = until(SupportMessageDetailsFragment.class);
        RecyclerView list = details.getView().findViewById(R.id.skz_support_messages_list);
        // Opening the details must both list the one support comment and bring the stored unread
        // count to 0.
        assertTrue(runUntil(() -> list.getChildCount() == 1 && prefs.getUnreadSupportMessages() == 0));
        assertEquals("It is on its way.", text(list.getChildAt(0), R.id.skz_comment_message));
        // The reply button is clicked once before typing and once after; after the second click
        // the server holds the support comment and then the reply.
        click(details, R.id.support_message_reply_button);
        type(details, R.id.skz_reply_content, "Thank you!");
        click(details, R.id.support_message_reply_button);
        assertTrue(runUntil(() -> mServer.getTicketComments((String) ticket.get("id")).size() == 2));
        assertEquals("Thank you!", mServer.getTicketComments((String) ticket.get("id")).get(1).get("message"));

        // Opened again, now read, the ticket leaves the unread count as it is.
        mServer.getUser(id).put("unread_support_message_count", 0);
        go("HelpCenterMenu");
        tapRow(until(HelpFragment.class), R.id.SUPPORT_MESSAGES);
        RecyclerView read = until(SupportMessagesFragment.class).getView().findViewById(R.id.skz_messages_holder);
        assertTrue(runUntil(() -> read.getChildCount() == 1));
        read.getChildAt(0).performClick();
        RecyclerView reread = until(SupportMessageDetailsFragment.class).getView().findViewById(R.id.skz_support_messages_list);
        // Both the support answer and the reply are listed, and the stored count stays at 0.
        assertTrue(runUntil(() -> reread.getChildCount() == 2));
        assertEquals(0, prefs.getUnreadSupportMessages());

        // Reporting a player: the form opens on the player-report subject.
        ContactUsFragment report = ContactUsFragment.newInstance(Lanravo.GSON.fromJson("{\"id\":\"7\",\"username\":\"bob\"}", UserProfile.class));
        home.navigateTo(report);
        assertTrue(runUntil(() -> report.getView() != null));
        Spinner reportSubjects = report.getView().findViewById(R.id.skz_contact_us_spinner);
        // The selection can only be read once the spinner has its adapter, so the wait comes
        // before the check.
        assertTrue(runUntil(() -> reportSubjects.getAdapter() != null));
        assertEquals("Report a Player", reportSubjects.getSelectedItem());
    }
}
