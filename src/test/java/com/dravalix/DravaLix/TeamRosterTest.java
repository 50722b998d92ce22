/*
 * Tests for a team's roster, a person's card, confirming a post for an athlete's family member,
 * and sending a message to chosen people. Each test logs in and starts the screen with a Team from
 * TeamPageTest.team and Person objects parsed from the stub service. Dialogs and overlays are read
 * through TeamCalendarTest helpers. Some tests take a service method out, or hold it behind a
 * latch, to force a failure or a slow answer. The original handler is always put back in a finally
 * block, so later calls see normal behaviour.
 */
package com.dravalix.DravaLix;

import static com.dravalix.DravaLix.TeamCalendarTest.alert;
import static com.dravalix.DravaLix.TeamPageTest.click;
import static com.dravalix.DravaLix.TeamPageTest.list;
import static com.dravalix.DravaLix.TeamPageTest.row;
import static com.dravalix.DravaLix.TeamPageTest.rows;
import static com.dravalix.DravaLix.TeamPageTest.team;
import static com.dravalix.DravaLix.TeamPageTest.vals;
import static com.dravalix.DravaLix.TeamPageTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravalix.DravaLix.Team.PersonDetails;
import com.dravalix.DravaLix.Team.SendMessage;
import com.dravalix.DravaLix.Team.TeamRoster;
import com.dravalix.Objects.Post.Post;
import com.dravalix.Objects.Teams.Person;
import com.dravalix.StubTest;
import com.dravalix.wlax.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubservice.StubService;

/** J32-J34: the roster, a person's card (and confirming a post for them), messages to people. */
public class TeamRosterTest extends StubTest {

	static Person person(String userid) {
		// Gson parses the first "people" row with this userid.
		return new Gson().fromJson(service.first("people", "userid", userid), Person.class);
	}

	/** Opens the roster's filter, toggles the items and presses OK. */
	static void filter(Button filter, int... items) {
		filter.performClick();
		// The main looper is idled so the filter dialog is shown before its items are picked.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i : items) {
			// Each index flips that item's check, so the result depends on the checks left by the
			// previous call.
			TeamCalendarTest.pick(i);
		}
		// The positive button applies the checks to the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void rosterFiltersAndPicksPeopleToContact() {
		login("1001");
		TeamRoster roster = start(TeamRoster.class, with(team("501", "4")));
		ListView l = list(roster, R.id.lstView);
		// Staff rows show name, role and access; athlete rows show name and number.
		assertEquals(Arrays.asList("Alex Morgan", "Head Coach", "Staff Access", "Pat Lee", "Assistant Coach", "No Access", "Riley Hawk", "#7", "Casey Hawk", "#12"), rows(l));
		Button filter = roster.findViewById(R.id.btnFilter);
		// No one, then the staff: the list shows again.
		filter(filter, 0, 1);
		TextView none = roster.findViewById(R.id.tvRoster);
		// When the filter leaves no one, the list hides and tvRoster shows the message instead.
		waitFor(none::isShown);
		assertEquals("No people to show", none.getText().toString());
		filter(filter, 0);
		// Both the count and the list's visibility are awaited, because the list has to come back
		// from hidden.
		waitFor(() -> l.getCount() == 2 && l.isShown());
		assertFalse(none.isShown());
		filter(filter, 0, 1, 2);
		// Checking the first name as well as the count makes sure the rows come from the new
		// filter and not from a stale adapter.
		waitFor(() -> l.getCount() == 4 && rows(l).get(0).equals("Riley Hawk"));
		assertEquals(Arrays.asList("Riley Hawk", "#7", "Casey Hawk", "#12", "Jamie Hawk", "Parent", "Sam Hawk", "Guardian"), rows(l));
		View contact = roster.findViewById(R.id.btnContact);
		// The first Contact click enters pick mode, and the filter button is relabelled CANCEL.
		contact.performClick();
		assertEquals("CANCEL", filter.getText().toString());
		contact.performClick();
		// A second click with nothing checked raises an alert instead of opening SendMessage.
		assertEquals("Sending a Message: Please select at least one person to contact", alert());
		for (int i : new int[] { 0, 2 }) {
			((CheckBox) row(l, i).findViewById(R.id.cbContact)).setChecked(true);
		}
		contact.performClick();
		// The extra is read back as a List of Person in the order the rows were checked.
		List<Person> people = (List<Person>) nextIntent(SendMessage.class).getSerializableExtra("people");
		assertEquals(Arrays.asList("Riley Hawk", "Jamie Hawk"), Arrays.asList(people.get(0).name, people.get(1).name));
		click(l, 0);
		assertEquals("Riley Hawk", ((Person) nextIntent(PersonDetails.class).getSerializableExtra("person")).name);
	}

	@Test
	public void aFilterChosenWhileTheRosterLoadsShowsOnlyItsPeople() throws Exception {
		login("1001");
		CountDownLatch gate = new CountDownLatch(1);
		// Calls to GetTeamPersonnel wait on the gate, and hold returns the handler it replaced
		// (h), which the finally block restores.
		StubService.Handler h = hold("GetTeamPersonnel", p -> true, gate);
		TeamRoster roster;
		try {
			roster = start(TeamRoster.class, with(team("501", "4")));
			// Athletes only, chosen while the first load waits for its answer.
			filter(roster.findViewById(R.id.btnFilter), 0);
			shadowOf(Looper.getMainLooper()).idle();
			gate.countDown();
			// The gate is released only after the filter is applied, and backgroundDone waits for
			// the held load to finish.
			backgroundDone();
		} finally {
			service.methods.put("GetTeamPersonnel", h);
		}
		ListView l = list(roster, R.id.lstView);
		// Only the athletes show, so the late answer is filtered by the choice made during
		// loading.
		assertEquals(Arrays.asList("Riley Hawk", "#7", "Casey Hawk", "#12"), rows(l));
	}

	@Test
	public void personCardShowsContactRowsAndFamily() {
		login("1001");
		PersonDetails card = start(PersonDetails.class, with(team("501", "4")).putExtra("person", person("A00000000011")));
		LinearLayout rows = card.findViewById(R.id.layoutContact);
		// Four children: email, cell phone and address rows, then the family row.
		waitFor(() -> rows.getChildCount() == 4);
		assertEquals(Arrays.asList("Email: ", "riley@example.com", "Cell Phone: ", "555-0111", "Address: ", "5 Bay St\nSan Diego, CA 92101", "Parent: Jamie Hawk"), texts(rows));
		// The address's newline becomes a space and the text is percent-encoded, so "5 Bay St\nSan
		// Diego, CA 92101" becomes "5%20Bay%20St%20San%20Diego%2C%20CA%2092101".
		String[] intents = { "mailto:riley@example.com", "tel:555-0111", "http://maps.google.com/maps?saddr=5%20Bay%20St%20San%20Diego%2C%20CA%2092101" };
		for (int i = 0; i < intents.length; i++) {
			((ViewGroup) rows.getChildAt(i)).getChildAt(1).performClick();
			assertEquals(intents[i], shadowOf(card).getNextStartedActivity().getData().toString());
		}
		rows.getChildAt(3).performClick();
		// The family row opens the parent's own card, which carries phone 555-0102.
		assertEquals("555-0102", ((Person) nextIntent(PersonDetails.class).getSerializableExtra("person")).phone);
	}

	@Test
	public void confirmingAPostForAFamilyMemberSavesTheReply() {
		login("1001");
		Post post = new Gson().fromJson(service.first("posts", "postId", "403"), Post.class);
		// Passing a post as well as the person makes the card offer confirmation.
		PersonDetails card = start(PersonDetails.class, with(team("501", "4")).putExtra("person", person("A00000000012")).putExtra("post", post));
		card.findViewById(R.id.btnConfirm).performClick();
		View over = TeamCalendarTest.overlay(card);
		Spinner who = over.findViewById(R.id.spinPerson);
		waitFor(() -> who.getAdapter() != null);
		// The person spinner lists the athlete followed by the family members.
		assertEquals(Arrays.asList("Casey Hawk", "Jamie Hawk", "Sam Hawk"), TeamCalendarTest.items(who));
		// Index 2 picks Sam Hawk.
		who.setSelection(2);
		over.<Spinner>findViewById(R.id.spinMethod).setSelection(2);
		over.findViewById(R.id.btnSaveResponse).performClick();
		waitFor(card::isFinishing);
		JsonObject r = service.first("responses", "personId", "A00000000012");
		// The stored reply records post 403, the logged-in user 1001, responseId "1003" and reply
		// "7".
		assertEquals(Arrays.asList("403", "1001", "1003", "7"), vals(r, "postId", "userid", "responseId", "reply"));
		// The row is removed so the data holds no reply for this person after the test.
		service.rows("responses").remove(r);
	}

	/** The card of an athlete opened for a confirmation post, with its confirm overlay open. */
	private PersonDetails confirmCard() {
		login("1001");
		Post post = new Gson().fromJson(service.first("posts", "postId", "403"), Post.class);
		PersonDetails card = start(PersonDetails.class, with(team("501", "4")).putExtra("person", person("A00000000012")).putExtra("post", post));
		card.findViewById(R.id.btnConfirm).performClick();
		return card;
	}

	@Test
	public void savingBeforeTheFamilyIsLoadedSendsNothingAndSaysSo() throws Exception {
		PersonDetails card = confirmCard();
		// Save is pressed before the person spinner has been filled.
		TeamCalendarTest.overlay(card).findViewById(R.id.btnSaveResponse).performClick();
		backgroundDone();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("The reply could not be saved", ShadowToast.getTextOfLatestToast());
		assertFalse(card.isFinishing());
		// Nothing is stored, and the card stays open after the toast.
		assertNull(service.first("responses", "personId", "A00000000012"));
	}

	@Test
	public void aReplyThatIsNotSavedKeepsTheCardOpen() {
		PersonDetails card = confirmCard();
		View over = TeamCalendarTest.overlay(card);
		// The family is loaded first, so the save actually calls the service.
		waitFor(() -> over.<Spinner>findViewById(R.id.spinPerson).getAdapter() != null);
		// With no AddUserReply handler the call fails; the handler is put back in finally.
		StubService.Handler h = service.methods.remove("AddUserReply");
		try {
			over.findViewById(R.id.btnSaveResponse).performClick();
			// Waiting for either outcome lets the test finish whether the card fails or closes.
			waitFor(() -> ShadowToast.shownToastCount() > 0 || card.isFinishing());
		} finally {
			service.methods.put("AddUserReply", h);
		}
		assertEquals("The reply could not be saved", ShadowToast.getTextOfLatestToast());
		assertFalse(card.isFinishing());
	}

	private SendMessage sendTo(String level, String... userids) {
		ArrayList<Person> people = new ArrayList<Person>();
		for (String id : userids) {
			people.add(person(id));
		}
		// The people list goes in as the "people" extra, alongside a team at the given access
		// level.
		return start(SendMessage.class, with(team("501", level)).putExtra("people", people));
	}

	@Test
	public void emailNeedsSubjectAndMessageThenGoesToEveryone() {
		login("1001");
		SendMessage send = sendTo("4", "1004", "A00000000012");
		View btn = send.findViewById(R.id.btnSend);
		btn.performClick();
		// The subject is checked before the message, so each missing field raises its own alert in
		// turn.
		assertEquals("Missing Information: Please enter the subject for your message", alert());
		send.<EditText>findViewById(R.id.etSubject).setText("Schedule");
		btn.performClick();
		assertEquals("Missing Information: Please enter your message", alert());
		send.<EditText>findViewById(R.id.etMessage).setText("Games moved to Sunday");
		btn.performClick();
		// Success starts the roster screen; the test waits for that before checking the toast and
		// the stored message.
		waitFor(() -> shadowOf(send).peekNextStartedActivity() != null);
		assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
		nextIntent(TeamRoster.class);
		JsonObject m = service.first("teamMessages", "subject", "Schedule");
		// Recipient ids are joined with "_" in list order, and an email is stored with msgType
		// "E".
		assertEquals(Arrays.asList("501", "1001", "1004_A00000000012", "Games moved to Sunday", "E"), vals(m, "teamId", "fromId", "recipients", "message", "msgType"));
	}

	@Test
	public void textLeavesListedWhoDoesNotGetTexts() {
		login("1002");
		SendMessage send = sendTo("1", "A00000000011", "A00000000012");
		// Choosing text hides the subject field (INVISIBLE), so no subject is asked for.
		send.findViewById(R.id.rbText).performClick();
		assertEquals(View.INVISIBLE, send.findViewById(R.id.etSubject).getVisibility());
		send.<EditText>findViewById(R.id.etMessage).setText("Running late");
		send.findViewById(R.id.btnSend).performClick();
		ListView l = send.findViewById(R.id.lvRecipients);
		// People who got the text are removed from the list, leaving only Casey Hawk.
		waitFor(() -> l.getCount() == 1);
		assertEquals("Message sent!: Your message could not be sent to all recipients. The people who did not receive the message are still listed.", alert());
		assertEquals("Casey Hawk", rows(l).get(0));
		// lastCall keeps the parameters of the last SendTeamMessage call, which for a text carry
		// msgType "T".
		assertEquals("T", service.lastCall.get("SendTeamMessage").get("msgType"));
	}

	@Test
	public void aMessageThatIsNotSentKeepsEveryoneListed() {
		login("1001");
		SendMessage send = sendTo("4", "1004", "A00000000012");
		send.<EditText>findViewById(R.id.etSubject).setText("Schedule");
		send.<EditText>findViewById(R.id.etMessage).setText("Games moved to Sunday");
		StubService.Handler h = service.methods.remove("SendTeamMessage");
		try {
			send.findViewById(R.id.btnSend).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > 0);
		} finally {
			service.methods.put("SendTeamMessage", h);
		}
		assertEquals("Your message could not be sent", ShadowToast.getTextOfLatestToast());
		// A failed send keeps both recipients listed.
		assertEquals(2, send.<ListView>findViewById(R.id.lvRecipients).getCount());
		// No activity is started, so the screen stays open.
		assertNull(shadowOf(send).peekNextStartedActivity());
	}
}
