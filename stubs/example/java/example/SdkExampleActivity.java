/*
 * SDK example (stubs/example), for the README: the host's part of a game built on the Garbevan SDK.
 * A GarbevanActivity subclass declares getGameConfig, handing the SDK the game's Config (here the
 * key and secret of the game in the server stand-in), and hears the login through the
 * onUserDid... hooks; GarbevanActivity does the rest (start, login, data sync). For the console
 * run it first starts the server stand-in with the test settings (com.garbevan.StandIn).
 * Run: mvn -q test -Dtest=Console -Dconsole.activity=example.SdkExampleActivity -Dconsole.script="wait 3000; show"
 */
package example;

import android.os.Bundle;
import android.widget.TextView;

import com.garbevan.Config;
import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanError;
import com.garbevan.StandIn;
import com.garbevan.User;

import java.io.IOException;

public class SdkExampleActivity extends GarbevanActivity {

	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			StandIn.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate(savedInstanceState);
		mStatus = new TextView(this);
		mStatus.setText("Logging in...");
		setContentView(mStatus);
	}

	@Override
	protected Config getGameConfig() {
		return new Config(this, StandIn.KEY, StandIn.SECRET, "SDK example", null);
	}

	@Override
	protected void onUserDidLogin(User me) {
		mStatus.setText("Logged in as " + me.getUsername() + " (user " + me.getUserId() + ")");
	}

	@Override
	protected void onUserDidLoginWithDataSynced() {
		mStatus.append(", data synced");
	}

	@Override
	protected void onUserDidFailToLogin(GarbevanError e) {
		mStatus.setText("Login refused: " + e.code);
	}
}
