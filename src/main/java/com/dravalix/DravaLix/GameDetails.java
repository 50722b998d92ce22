package com.dravalix.DravaLix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalix.Controls.HeaderControl;
import com.dravalix.DravaLix.Team.TeamGames;
import com.dravalix.Objects.Game;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Tournament;
import com.dravalix.Objects.Venue;
import com.dravalix.Tasks.UpdateScoreTask;
import com.dravalix.Utilities.DrawableManager;

/**
 * Shows one game. It expects the extras "tourn", "div" and "game", plus "fromSearch" ("1") from
 * GameSearch or "team" from TeamGames, which pick the back target. It opens the rosters, the
 * field's map and each team's games; a game whose access is "1" also takes a new score.
 */
public class GameDetails extends SincActivity {
	private Tournament thisTourn;
	private String division;
	private Game game;
	private Team thisTeam;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_details);

		final Bundle b = this.getIntent().getExtras();
		thisTourn = (Tournament) b.getSerializable("tourn");
		division = b.getString("div");
		game = (Game) b.getSerializable("game");
		thisTeam = (Team) b.getSerializable("team");

		HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		header.setHeaderText("Game #" + game.gameno);
		header.toggleLoading(false);

		// Back returns, with the same extras, to the screen that opened this one.
		Intent backIntent = new Intent(GameDetails.this, thisTeam != null ? TeamGames.class
				: "1".equals(b.getString("fromSearch")) ? GameSearch.class : GameList.class);
		backIntent.putExtras(b);
		header.setButtonIntent(GameDetails.this, backIntent);

		((TextView) findViewById(R.id.tvHomeTeam)).setText(game.home);
		((TextView) findViewById(R.id.tvAwayTeam)).setText(game.away);
		((TextView) findViewById(R.id.tvHomeScore)).setText(game.hscore);
		((TextView) findViewById(R.id.tvAwayScore)).setText(game.vscore);
		((TextView) findViewById(R.id.tvGameDate)).setText(game.gamedate + " " + game.gametime);
		((TextView) findViewById(R.id.tvGameField)).setText(game.field);
		((TextView) findViewById(R.id.tvGameAddress)).setText(game.address);

		DrawableManager manager = new DrawableManager();
		manager.fetchDrawableOnThread(game.hteamlogo, (ImageView) findViewById(R.id.ivHomeLogo));
		manager.fetchDrawableOnThread(game.vteamlogo, (ImageView) findViewById(R.id.ivAwayLogo));

		setTeamButton(R.id.tvHomeTeam, game.hteamid, game.home);
		setTeamButton(R.id.tvAwayTeam, game.vteamid, game.away);

		findViewById(R.id.btnRoster).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), GameRoster.class);
				i.putExtras(b);
				startActivity(i);
			}
		});

		findViewById(R.id.btnMap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field has no coordinates, so VenueMap looks up its address. This screen's
				// extras go along, so VenueMap's back returns here.
				Venue venue = new Venue();
				venue.name = game.field;
				venue.address = game.address;
				venue.latitude = venue.longitude = "0";
				venue.city = venue.state = venue.zip = "";
				venue.zoom = "15";
				Intent i = new Intent(v.getContext(), VenueMap.class);
				i.putExtras(b);
				i.putExtra("venue", venue);
				i.putExtra("tournid", game.tournid);
				startActivity(i);
			}
		});

		// The service sets access to "1" when the logged-in user may enter this game's score.
		if ("1".equals(game.access)) {
			findViewById(R.id.llScore).setVisibility(View.VISIBLE);
			final EditText etHomeScore = (EditText) findViewById(R.id.etHomeScore);
			final EditText etAwayScore = (EditText) findViewById(R.id.etAwayScore);
			etHomeScore.setText(game.hscore);
			etAwayScore.setText(game.vscore);

			findViewById(R.id.btnSaveScore).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
					SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), MODE_PRIVATE);
					String url = settings.getString("url", "https://www.scores-site.example/");
					// The task sends the score, then reopens GameList, or TeamGames when there is a team.
					new UpdateScoreTask(url, sportSettings.getString("userid", ""), game.id, etHomeScore.getText().toString(),
							etAwayScore.getText().toString(), GameDetails.this, thisTourn, division, thisTeam).execute(GameDetails.this);
				}
			});
		}
	}

	/**
	 * A tap on a team's name opens that team's games in this tournament; "game" goes along, so
	 * TeamGames' back returns here.
	 */
	private void setTeamButton(int id, String teamId, String name) {
		final Team team = new Team();
		team.teamId = teamId;
		team.name = name;
		// TeamView, where TeamGames goes back after a score update, reads these.
		team.url = team.age = team.rank = team.accessLevel = "";

		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), TeamGames.class);
				Bundle b = new Bundle();
				b.putSerializable("tourn", thisTourn);
				b.putSerializable("game", game);
				b.putSerializable("team", team);
				i.putExtras(b);
				startActivity(i);
			}
		});
	}
}
