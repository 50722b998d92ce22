/*
 * Tests the team message board, Communication, against the stub service, using PostBoardTest to
 * open the board as a given user and team and to reach rows by post id. The tests cover paging as
 * the list is scrolled to its end, the filter dialog and the filter code each item sends, and
 * swipe-to-delete with its prompt. They also cover a page that fails or arrives during a relayout,
 * adding a post through AddPost, and RSVP and confirmation replies, including a parent answering
 * for an athlete. Waits pair a visible change with a cleared isBGRunning flag, so no step starts
 * while a load is still in flight.
 */
package com.dravalix.DravaLix.Team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravalix.DravaLix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import stubservice.StubService;

public class CommunicationTest extends PostBoardTest {

	@Test
	public void boardLoadsAPageAtTheEndFiltersAndAManagerDeletesAPost() {
		// An extra post for team 501 with an old date, expected to come last once every page is
		// loaded.
		service.rows("posts").add(StubService.obj("postId", "490", "teamId", "501", "userid", "1001", "author", "Alex Morgan", "message", "Old news",
				"rsvp", "0", "createdate", "01/01/2020 10:00 AM", "important", "0", "image", "", "photo", "", "ispublic", "0"));
		Communication c = board("1001", "501");
		int all = service.where("posts", "teamId", "501").size();
		// The first page holds five posts.
		assertEquals(5, lst.getAdapter().getCount());
		// Each pass selects the last row, which must make the board ask for the next page starting
		// at the current count; with 5 rows shown the call carries start 5.
		while (lst.getAdapter().getCount() < all) {
			int n = lst.getAdapter().getCount();
			lst.setSelection(n - 1);
			// Both the count and the background flag are checked, so the next selection is never
			// made while a load still runs.
			waitFor(() -> lst.getAdapter().getCount() > n && !c.isBGRunning);
			assertEquals("" + n, service.lastCall.get("GetTeamPosts").get("start"));
		}
		assertEquals("Old news", post(all - 1).message);

		// Keeps the current adapter, because a reload after the delete is recognised by the board
		// setting a different one.
		Object old = lst.getAdapter();
		swipe(row("490"));
		assertEquals("Would you like to remove this post?", shadowOf(dialog()).getMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> lst.getAdapter() != old && !c.isBGRunning);
		assertNull(service.first("posts", "postId", "490"));

		c.findViewById(R.id.btnFilter).performClick();
		// Item 0 of the filter dialog sends filter code R; the wait also requires the first row to
		// carry rsvp 1, so the unfiltered list is known to be replaced.
		shadowOf(dialog()).clickOnItem(0);
		waitFor(() -> "R".equals(service.lastCall.get("GetTeamPosts").get("filter")) && !c.isBGRunning && post(0).rsvp.equals("1"));
		assertEquals(service.where("posts", "rsvp", "1").size() - service.where("posts", "teamId", "502").size(), lst.getAdapter().getCount());
		for (int i = 0; i < lst.getAdapter().getCount(); i++) {
			assertEquals("1", post(i).rsvp);
		}

		c.findViewById(R.id.btnFilter).performClick();
		// Item 3 sends filter RV, and the five rows shown must mix plain posts (0), RSVPs (1) and
		// confirmations (2).
		shadowOf(dialog()).clickOnItem(3);
		waitFor(() -> "RV".equals(service.lastCall.get("GetTeamPosts").get("filter")) && !c.isBGRunning && lst.getAdapter().getCount() == 5);
		Set<String> kinds = new HashSet<String>();
		for (int i = 0; i < 5; i++) {
			kinds.add(post(i).rsvp);
		}
		assertEquals(new HashSet<String>(Arrays.asList("0", "1", "2")), kinds);
		// Reopening the filter dialog must show the chosen item still checked.
		c.findViewById(R.id.btnFilter).performClick();
		assertEquals(3, dialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void boardWithoutPostsOfTheFilterSaysSo() {
		Communication c = board("1001", "502");
		c.findViewById(R.id.btnFilter).performClick();
		// Item 1 sends filter V; team 502 has no such post, so the empty text shows and the list
		// hides.
		shadowOf(dialog()).clickOnItem(1);
		TextView tvPosts = c.findViewById(R.id.tvPosts);
		waitFor(() -> tvPosts.isShown());
		assertEquals("No team messages", tvPosts.getText().toString());
		assertEquals("V", service.lastCall.get("GetTeamPosts").get("filter"));
		assertFalse(lst.isShown());
	}

	@Test
	public void theListCanBeLaidOutWhileAPageLoads() throws Exception {
		Communication c = board("1001", "501");
		CountDownLatch gate = new CountDownLatch(1);
		// The saved handler is put back in the finally block, so later requests reach the normal
		// stub even if an assert fails.
		StubService.Handler h = hold("GetTeamPosts", p -> true, gate);
		try {
			// Selecting the fifth row, the last one of the first page, starts the next page load,
			// which the latch keeps in flight.
			lst.setSelection(4);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(c.isBGRunning);
			gate.countDown();
			backgroundDone();
			// The list is laid out again (its height changes) before the page reaches the UI thread.
			lst.layout(lst.getLeft(), lst.getTop(), lst.getRight(), lst.getBottom() - 1);
		} finally {
			service.methods.put("GetTeamPosts", h);
		}
		int all = service.where("posts", "teamId", "501").size();
		waitFor(() -> !c.isBGRunning);
		// Ten is two pages of five; the min covers a team with fewer posts.
		assertEquals(Math.min(10, all), lst.getAdapter().getCount());
	}

	@Test
	public void aPageThatFailsToLoadKeepsTheListAndTheNextScrollAsksAgain() {
		Communication c = board("1001", "501");
		// Without a handler the page request fails; the finally block puts the handler back
		// whatever happens.
		StubService.Handler h = service.methods.remove("GetTeamPosts");
		try {
			lst.setSelection(4);
			// isDone gives the wait a second exit, so a missing toast makes the asserts below fail
			// instead of the wait hanging.
			waitFor(() -> ShadowToast.shownToastCount() > 0 || c.isDone);
		} finally {
			service.methods.put("GetTeamPosts", h);
		}
		assertEquals("Messages could not be loaded", ShadowToast.getTextOfLatestToast());
		assertTrue(lst.isShown());
		// The failed page leaves the first five rows in place, and the same scroll then asks again
		// and succeeds.
		assertEquals(5, lst.getAdapter().getCount());
		int all = service.where("posts", "teamId", "501").size();
		lst.setSelection(4);
		waitFor(() -> lst.getAdapter().getCount() == Math.min(10, all) && !c.isBGRunning);
	}

	@Test
	public void cancellingTheRemovePromptPutsTheRowBackAndASwipeAsksAgain() {
		board("1001", "501");
		View r = row("401");
		swipe(r);
		AlertDialog first = dialog();
		// While the prompt is open the swiped row shows a negative left padding; cancelling must
		// bring it back to 0.
		assertTrue(r.getPaddingLeft() < 0);
		first.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, r.getPaddingLeft());
		swipe(row("402"));
		// A swipe on another row must build a new prompt rather than reuse the cancelled one.
		assertNotSame(first, dialog());
		assertEquals("Would you like to remove this post?", shadowOf(dialog()).getMessage());
	}

	@Test
	public void addPostSendsTheMessageAndTheBoardShowsItOnReturn() {
		// A deleted post of the highest id, whose comment and reply go with it.
		service.rows("posts").add(StubService.obj("postId", "409", "teamId", "501", "userid", "1001", "author", "Alex Morgan", "message", "Gone",
				"rsvp", "1", "createdate", "01/01/2020 10:00 AM", "important", "0", "image", "", "photo", "", "ispublic", "0"));
		service.rows("comments").add(StubService.obj("commentId", "9", "postId", "409", "userid", "1003", "message", "Old comment"));
		service.rows("responses").add(StubService.obj("postId", "409", "userid", "1003", "personId", "1003", "responseId", "USER", "reply", "1"));
		// DeletePost is called directly on the stub handler with the encoded user id, as the app
		// would send it.
		Map<String, String> delete = new HashMap<String, String>();
		delete.put("userId", StubService.code("1001"));
		delete.put("postId", "409");
		assertEquals("OK", service.methods.get("DeletePost").handle(delete));
		board("1001", "501").findViewById(R.id.btnAdd).performClick();
		AddPost add = next(AddPost.class);
		add.findViewById(R.id.btnSend).performClick();
		// An empty message is stopped with a prompt before any AddPost call is made.
		assertEquals("Please enter your message", shadowOf(dialog()).getMessage());
		assertNull(service.lastCall.get("AddPost"));
		((EditText) add.findViewById(R.id.etMessage)).setText("Bring sunscreen");
		// The confirm option is sent as rsvp 2 and later labels the post CONFIRMATIONS on the
		// board.
		add.findViewById(R.id.rbConfirm).performClick();
		add.findViewById(R.id.btnSend).performClick();
		waitFor(add::isFinishing);
		Map<String, String> sent = new HashMap<String, String>();
		sent.put("userId", StubService.code("1001"));
		sent.put("teamId", "501");
		sent.put("message", "Bring sunscreen");
		sent.put("rsvp", "2");
		assertEquals(sent, service.lastCall.get("AddPost"));
		reload();
		assertEquals("Bring sunscreen", post(0).message);
		assertEquals("Alex Morgan", post(0).author);
		assertEquals("CONFIRMATIONS", rsvp(post(0).postId).getText().toString());
		// The new post is expected to take id 409 again, and the asserts below show it inherits
		// neither the deleted post's comment count nor its reply.
		assertEquals("409", post(0).postId);
		assertEquals("View Comments", ((Button) row("409").findViewById(R.id.btnViewComments)).getText().toString());
		assertNull(reply("409", "1003"));
	}

	@Test
	public void answersToAnRsvpAndAConfirmationAreShownAndKept() {
		board("1003", "501");
		// User 1003 has not answered post 402 yet, so it reads N/A; item 0 of the RSVP dialog
		// shows YES at once, before anything is stored.
		assertEquals("RSVP: N/A", rsvp("402").getText().toString());
		View b = rsvp("402");
		b.performClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("RSVP: YES", ((TextView) b).getText().toString());
		View c = rsvp("405");
		// Post 405 is a confirmation, so one tap turns CONFIRM VIEWED into CONFIRMED without a
		// dialog.
		assertEquals("CONFIRM VIEWED", ((TextView) c).getText().toString());
		c.performClick();
		assertEquals("CONFIRMED", ((TextView) c).getText().toString());
		// Replies are saved in the background; the stub rows must end up with 1 for the YES and 4
		// for the confirmation.
		waitFor(() -> "1".equals(reply("402", "1003")) && "4".equals(reply("405", "1003")));
		// Opening the RSVP dialog again sends a 4, which keeps the answer; CANCEL sends nothing.
		b.performClick();
		shadowOf(dialog()).clickOnItem(3);
		waitFor(() -> service.lastCall.get("AddUserReply").get("postId").equals("402"));
		// After a reload, both labels come from the stored replies and not from what the old rows
		// showed.
		reload();
		assertEquals("RSVP: YES", rsvp("402").getText().toString());
		assertEquals("CONFIRMED", rsvp("405").getText().toString());
	}

	@Test
	public void aParentAnswersAnRsvpForTheirAthlete() {
		board("1001", "502");
		// For a parent the button first offers a chooser titled RSVP for:; item 0 picks the
		// athlete, then item 2 of the answer dialog stores 3, shown as MAYBE.
		rsvp("408").performClick();
		assertEquals("RSVP for:", shadowOf(dialog()).getTitle());
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(dialog()).clickOnItem(2);
		waitFor(() -> "3".equals(reply("408", "A00000000021")));
		reload();
		assertEquals("RSVP: MAYBE", rsvp("408").getText().toString());
	}
}
