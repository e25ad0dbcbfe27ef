/*
 * Builds the options screen from the preferences in R.layout.options and attaches a click handler
 * to five of them by key: help, rate, contact, share and about. Help and about open static
 * dialogs, rate calls the shared ratings prompt, contact starts an email intent, and share offers
 * email, Facebook or SMS intents that all carry the same store link. The window is made fullscreen
 * and the screen view is reported to Analytics before any handler is attached. Leaving the screen
 * plays a slide-down exit animation.
 */
package com.quadevik.games.angrybricks.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.WindowManager;
import android.widget.Toast;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.application.Analytics;
import com.quadevik.games.angrybricks.util.Utils;

/**
 * Displays the options menu in Angry! This is mostly a preference activity.
 * The preferences are loaded from R.layout.options.
 * 
 */
public class Options extends PreferenceActivity {

	/**
	 * Kept as a field because inside the anonymous listeners below, "this" is the listener and not
	 * the activity.
	 */
	Context context = this;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.options);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Analytics.sendScreen(this);

		// Each key must match a preference in the options resource, because findPreference returns
		// null for an unknown key and the following setter call would then throw.
		Preference help = findPreference("help");
		help.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The text is HTML, so <br> gives line breaks and <u><b> gives underlined bold
				// headings once Html.fromHtml turns it into styled text for the dialog.
				String message = "<u><b>Angry Tips</b></u>"
						+ "<br>"
						+ "Sign in with Google on the Triumphs page to gain access to Achievements and Leaderboards!"
						+ "<br>"
						+ "<br>"
						+ "<u><b>Angry Gameplay</b></u>"
						+ "<br>"
						+ "Use the joystick to aim your shot and then tap anywhere to start playing. "
						+ "Then use the joystick to control the bumper and hit the ball into the bricks!"
						+ "<br>"
						+ "<br>"
						+ "You have three minutes to destroy all of the breakable bricks."
						+ "<br>"
						+ "<br>"
						+ "Catch powerups with the bumper in order to activate them."
						+ "<br>"
						+ "<br>"
						+ "Tap the screen anywhere to pause easily while playing!"
						+ "<br>"
						+ "<br>"
						+ "<u><b>Angry Campaigns</b></u>"
						+ "<br>"
						+ "Check out the campaigns to play levels sequentially and build up your score, stars, and lives!"
						+ "<br>"
						+ "<br>"
						+ "When playing a campaign, you have three continues before you actually lose the stage."
						+ "<br>"
						+ "<br>"
						+ "The scores you get during campaign mode count towards your individual level scores "
						+ "so try playing campaign mode first!" 
						+ "<br>"
						+ "<br>"
						+ "<u><b>Angry Scoring</b></u>"
						+ "<br>"
						+ "During the game, you get points for breaking bricks, getting lives, and collecting point powerups."
						+ "<br>"
						+ "<br>"
						+ "Once you complete a level, you also get points for every second left on the clock, so hurry up!"
						+ "<br>"
						+ "<br>"
						+ "If you beat a level you get one star, 7,500 points gets you two stars, 10,000 points gets you three "
						+ "stars, and 12,500 points earns you three blue stars!";
				new AlertDialog.Builder(context)
						.setTitle("Angry Help")
						.setMessage(Html.fromHtml(message))
						.setNeutralButton("OK", null)
						.setIcon(R.drawable.ic_launcher).show();
				// Returning true marks the click as handled, so no default preference action
				// follows.
				return true;
			}
		});

		Preference rateGame = findPreference("rate");
		rateGame.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Utils.showUserRatingsPrompt(context);
				return true;
			}
		});

		Preference contact = findPreference("contact");
		contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// ACTION_SEND through a chooser lets the user pick any app that handles the
				// intent, with recipient, subject and body filled in.
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(
						Intent.EXTRA_EMAIL,
						new String[] { "feedback@mail.example" });
				email.putExtra(Intent.EXTRA_SUBJECT,
						"Feedback: Angry Bricks for Android");
				email.putExtra(Intent.EXTRA_TEXT,
						"I am Angry because...");
				// The plain-text type limits the chooser to apps that accept plain text.
				email.setType("text/plain");
				startActivity(Intent.createChooser(email, "Choose an Angry app"));
				return true;
			}
		});

		// Built once from the running package name, so the store link matches whatever package
		// this build installs as. It is final so that the nested dialog listeners can capture it.
		final String shareText = "Check out Angry Bricks for Android! => https://play.google.com/store/apps/details?id="
				+ context.getPackageName();

		Preference share = findPreference("share");
		share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(context)
				.setTitle("Angry Share")
				.setMessage(
						"Spread the word about Angry Bricks to your friends "
						+ "with an Angry text, an Angry Facebook post, or even an Angry email!")
						.setPositiveButton("Email",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent email = new Intent(Intent.ACTION_SEND);
								email.putExtra(Intent.EXTRA_SUBJECT,
										"Angry Bricks!");
								email.putExtra(Intent.EXTRA_TEXT,
										shareText);
								// This email option uses an HTML type, unlike the contact intent's
								// plain-text type, so the chooser may offer a different set of
								// apps.
								email.setType("text/html");
								startActivity(Intent.createChooser(email,
										"Choose email app"));
							}
						})
						.setNeutralButton("Facebook",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// This URI only resolves if an app is registered for the fb
								// scheme. Otherwise startActivity throws
								// ActivityNotFoundException, which is caught and shown as a toast.
								Uri uri = Uri
										.parse("fb://page/000000000000000");
								Intent goToFacebook = new Intent(
										Intent.ACTION_VIEW, uri);
								try {
									startActivity(goToFacebook);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(
											context,
											"Sorry, couldn't launch Facebook",
											Toast.LENGTH_LONG).show();
								}
							}
						})
						.setNegativeButton("Text",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent text = new Intent(Intent.ACTION_VIEW);
								// This MIME type targets the messaging app, and sms_body prefills
								// the message with the share text. A missing handler is caught the
								// same way as in the Facebook option.
								text.setType("vnd.android-dir/mms-sms");
								text.putExtra("sms_body",
										shareText);
								try {
									startActivity(text);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(
											context,
											"Sorry, couldn't launch a text app",
											Toast.LENGTH_LONG).show();
								}
							}
						})
						.setIcon(R.drawable.ic_launcher)
						.show();
				return true;
			}
		});

		Preference about = findPreference("about");
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Shows a static credits dialog with a single OK button and no other action.
				new AlertDialog.Builder(context)
				.setTitle("About Angry")
				.setMessage(
						"Developed by Alex Example\n\n"
								+ "Computer Science\n\n"
								+ "Mechanical Engineering\n\n"
								+ "University of Virginia '14")
								.setNeutralButton("OK", null)
								.setIcon(R.drawable.ic_launcher).show();
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The transition override comes after super.onBackPressed because it applies to the finish
		// that call triggers.
		super.onBackPressed();
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_down);
	}

}
