/*
 * Tests the post details screen that a board row's View Comments button opens: its comments,
 * adding one, swiping one away, and a save that fails. details() opens post 401 from a manager's
 * board and waits for its comments. Each comment takes two children of llComments, so two comments
 * give 4 children and a third gives 6. The comment's own texts are read from the even children.
 */
package com.dravalix.DravaLix.Team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravalix.DravaLix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubservice.StubService;

public class PostDetailsTest extends PostBoardTest {

	@Test
	public void postShowsItsCommentsAndAManagerAddsAndDeletesOne() {
		board("1001", "501");
		View row = row("401");
		// The button label carries the number of comments.
		assertEquals("View Comments (2)", ((Button) row.findViewById(R.id.btnViewComments)).getText().toString());
		row.findViewById(R.id.btnViewComments).performClick();
		PostDetails d = next(PostDetails.class);
		LinearLayout ll = d.findViewById(R.id.llComments);
		waitFor(() -> ll.getChildCount() == 4);
		// A comment view reads author, then the creation date taken from the stub row, then the
		// text.
		assertEquals(Arrays.asList("Jamie Hawk", StubService.str(service.first("comments", "commentId", "1"), "createdate"), "Thanks coach"),
				texts(ll.getChildAt(0)));
		assertEquals("Got it", texts(ll.getChildAt(2)).get(2));

		// An empty comment is rejected with a prompt before any call is made.
		d.findViewById(R.id.btnAddComment).performClick();
		assertEquals("Please enter your comment", shadowOf(dialog()).getMessage());
		((EditText) d.findViewById(R.id.etComment)).setText("See you at 6");
		d.findViewById(R.id.btnAddComment).performClick();
		// The new comment occupies children 4 and 5, and the box is cleared after a save.
		waitFor(() -> ll.getChildCount() == 6);
		assertEquals(Arrays.asList("Alex Morgan", "See you at 6"), Arrays.asList(texts(ll.getChildAt(4)).get(0), texts(ll.getChildAt(4)).get(2)));
		assertEquals("SINCAPP", service.lastCall.get("PostComment").get("code"));
		assertEquals("", ((EditText) d.findViewById(R.id.etComment)).getText().toString());

		// Swiping the new comment and confirming must bring the list back to four children and
		// remove the stub row.
		swipe(ll.getChildAt(4));
		assertEquals("Would you like to remove this comment?", shadowOf(dialog()).getMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ll.getChildCount() == 4);
		assertNull(service.first("comments", "message", "See you at 6"));
	}

	/** The post's details opened from the board of a manager, once its two comments are shown. */
	private PostDetails details() {
		board("1001", "501");
		row("401").findViewById(R.id.btnViewComments).performClick();
		PostDetails d = next(PostDetails.class);
		LinearLayout ll = d.findViewById(R.id.llComments);
		waitFor(() -> ll.getChildCount() == 4);
		return d;
	}

	@Test
	public void cancellingTheRemovePromptPutsTheCommentBackAndASwipeAsksAgain() {
		LinearLayout ll = details().findViewById(R.id.llComments);
		View c = ll.getChildAt(0);
		swipe(c);
		AlertDialog first = dialog();
		first.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// After the cancel, the swiped comment's padding is back to 0, and a swipe on the other
		// comment must raise a fresh prompt.
		assertEquals(0, c.getPaddingLeft());
		swipe(ll.getChildAt(2));
		assertNotSame(first, dialog());
		assertEquals("Would you like to remove this comment?", shadowOf(dialog()).getMessage());
	}

	@Test
	public void aCommentThatIsNotSavedStaysInTheBox() {
		PostDetails d = details();
		EditText et = d.findViewById(R.id.etComment);
		et.setText("See you at 6");
		// With no PostComment handler the save fails; the finally block puts the handler back.
		StubService.Handler h = service.methods.remove("PostComment");
		try {
			d.findViewById(R.id.btnAddComment).performClick();
			// The wait also ends if the box is cleared, so a save that wrongly succeeds fails the
			// asserts instead of hanging.
			waitFor(() -> ShadowToast.shownToastCount() == 2 || et.getText().length() == 0);
		} finally {
			service.methods.put("PostComment", h);
		}
		assertEquals("Your comment could not be added", ShadowToast.getTextOfLatestToast());
		assertEquals("See you at 6", et.getText().toString());
	}
}
