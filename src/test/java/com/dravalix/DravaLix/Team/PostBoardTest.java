package com.dravalix.DravaLix.Team;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dravalix.DravaLix.R;
import com.dravalix.Objects.Post.Post;
import com.dravalix.Objects.Team;
import com.dravalix.StubTest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import stubservice.StubService;

/** Base of the message board tests: the board of a team, opened by a logged-in user as TeamView opens it. */
public abstract class PostBoardTest extends StubTest {
	protected ActivityController<Communication> board;
	protected ListView lst;

	/** The team as GetTeams gives it to the user. */
	protected static Team team(String user, String teamId) {
		List<Team> l = new Gson().fromJson(service.methods.get("Teams/GetTeams").handle(Collections.singletonMap("userId", StubService.code(user))),
				new TypeToken<List<Team>>() {}.getType());
		for (Team t : l) {
			if (t.teamId.equals(teamId)) {
				return t;
			}
		}
		throw new AssertionError("no team " + teamId);
	}

	protected Communication board(String user, String teamId) {
		login(user);
		board = Robolectric.buildActivity(Communication.class, new Intent().putExtra("team", team(user, teamId))).setup();
		lst = board.get().findViewById(R.id.lstPosts);
		waitFor(() -> lst.getAdapter() != null && !board.get().isBGRunning);
		return board.get();
	}

	/** Leaves the board and comes back to it (onResume reloads it). */
	protected void reload() {
		Object old = lst.getAdapter();
		board.pause().resume();
		waitFor(() -> lst.getAdapter() != old && !board.get().isBGRunning);
	}

	protected Post post(int i) {
		return (Post) lst.getAdapter().getItem(i);
	}

	/** A new row of the board for the post postId. */
	protected View row(String postId) {
		for (int i = 0; i < lst.getAdapter().getCount(); i++) {
			if (post(i).postId.equals(postId)) {
				return lst.getAdapter().getView(i, null, lst);
			}
		}
		throw new AssertionError("no post " + postId);
	}

	protected Button rsvp(String postId) {
		return row(postId).findViewById(R.id.btnRSVP);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Drags v 200 px to the left. */
	protected static void swipe(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 20, 0));
	}

	/** The reply stored for person to the post. */
	protected static String reply(String postId, String person) {
		for (com.google.gson.JsonObject r : service.where("responses", "postId", postId)) {
			if (StubService.str(r, "personId").equals(person)) {
				return StubService.str(r, "reply");
			}
		}
		return null;
	}
}
