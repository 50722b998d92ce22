package com.dravalix.DravaLix.Team;

import android.content.Intent;
import android.widget.ListView;

import com.dravalix.DravaLix.R;
import com.dravalix.Objects.Post.Post;
import com.dravalix.Objects.Team;
import com.dravalix.StubTest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import stubservice.StubService;

/** Base of the message board tests: opens a team's board for a logged-in user, as TeamView does. */
public abstract class PostBoardTest extends StubTest {
	protected ActivityController<Communication> board;
	protected ListView lst;

	/** The team as GetTeams gives it to the user (TeamView passes it on). */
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

	protected Post post(int i) {
		return (Post) lst.getAdapter().getItem(i);
	}
}
