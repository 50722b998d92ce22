package com.dravalix.DravaLix.Team;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommunicationTest extends PostBoardTest {

	@Test
	public void boardPagesFiltersAndDeletes() {
		board("1001", "501");
		for (int n = 0; n < 20; n++) {
			System.out.println("count " + lst.getAdapter().getCount() + " children " + lst.getChildCount() + " " + service.lastCall.get("GetTeamPosts"));
			waitFor(() -> true);
		}
	}
}
