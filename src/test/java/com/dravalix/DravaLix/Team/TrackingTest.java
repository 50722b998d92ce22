/*
 * Tests the response tracking screen a manager opens from a post's RSVP button. The screen lists
 * team 501's roster with each person's answer, lets a manager answer for an athlete, opens a
 * person from a confirmation post, and reports a reply that fails to save. responses waits until
 * the list has as many rows as the stub has people for the team, and at finds a row by name.
 */
package com.dravalix.DravaLix.Team;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dravalix.DravaLix.R;
import com.dravalix.Objects.Post.Post;
import com.dravalix.Objects.Teams.Person;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubservice.StubService;

public class TrackingTest extends PostBoardTest {

	private ListView responses(Tracking t) {
		ListView l = t.findViewById(R.id.lstRoster);
		waitFor(() -> l.getAdapter() != null && l.getCount() == service.where("people", "teamId", "501").size());
		return l;
	}

	private static int at(ListView l, String name) {
		for (int i = 0; i < l.getCount(); i++) {
			if (((Person) l.getItemAtPosition(i)).name.equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no " + name);
	}

	@Test
	public void managerSeesResponsesAndAnswersForAnAthlete() {
		board("1001", "501");
		rsvp("402").performClick();
		Tracking t = next(Tracking.class);
		ListView l = responses(t);
		assertEquals("Yes", ((Person) l.getItemAtPosition(at(l, "Jamie Hawk"))).resp);
		int riley = at(l, "Riley Hawk");
		// A click on an athlete's row opens a Response for Athlete dialog, and item 1 stores reply
		// 2, which reads No once the screen is rebuilt.
		l.performItemClick(l.getAdapter().getView(riley, null, l), riley, riley);
		assertEquals("Response for Athlete", shadowOf(dialog()).getTitle());
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> "2".equals(reply("402", "A00000000011")));
		// A new Tracking built from the same intent must read the answer back from the service.
		l = responses(start(Tracking.class, t.getIntent()));
		assertEquals("No", ((Person) l.getItemAtPosition(riley)).resp);
	}

	@Test
	public void aConfirmationsRowOpensThePerson() {
		board("1001", "501");
		assertEquals("CONFIRMATIONS", rsvp("403").getText().toString());
		rsvp("403").performClick();
		ListView l = responses(next(Tracking.class));
		int sam = at(l, "Sam Hawk");
		// A confirmation answer reads Viewed; a person who has not answered shows an empty string.
		assertEquals("Viewed", ((Person) l.getItemAtPosition(sam)).resp);
		assertEquals("", ((Person) l.getItemAtPosition(at(l, "Casey Hawk"))).resp);
		// On a confirmation post a row click opens PersonDetails with the person and the post as
		// serialized extras.
		l.performItemClick(l.getAdapter().getView(sam, null, l), sam, sam);
		android.content.Intent i = nextIntent(PersonDetails.class);
		assertEquals("1003", ((Person) i.getSerializableExtra("person")).userid);
		assertEquals("403", ((Post) i.getSerializableExtra("post")).postId);
	}

	@Test
	public void aReplyThatIsNotSavedIsToldAndTheRowShowsTheStoredOneAgain() {
		board("1001", "501");
		rsvp("402").performClick();
		ListView l = responses(next(Tracking.class));
		int riley = at(l, "Riley Hawk");
		String stored = ((Person) l.getItemAtPosition(riley)).resp;
		Object old = l.getAdapter();
		StubService.Handler h = service.methods.remove("AddUserReply");
		try {
			l.performItemClick(l.getAdapter().getView(riley, null, l), riley, riley);
			// Chooses an answer other than the stored one, item 2 unless the stored one is Maybe,
			// so seeing the stored value afterwards proves the row was reset.
			shadowOf(dialog()).clickOnItem(stored.equals("Maybe") ? 0 : 2);
			waitFor(() -> ShadowToast.shownToastCount() > 0);
		} finally {
			service.methods.put("AddUserReply", h);
		}
		assertEquals("The reply could not be saved", ShadowToast.getTextOfLatestToast());
		// After the failure the list gets a new adapter, and the row must show the stored reply
		// again.
		waitFor(() -> l.getAdapter() != old && l.getCount() > 0);
		assertEquals(stored, ((Person) l.getItemAtPosition(riley)).resp);
	}
}
