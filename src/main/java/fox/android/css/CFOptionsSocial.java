/*
 * Runs the Facebook and Twitter logins from one page. It has two rows built in code from the same
 * item layout and a logout confirmation panel from the page layout. A tap on a row opens the
 * panel, shows the third-party alert or starts a login through SocialManager, and the panel's yes
 * and no buttons finish or cancel the logout. While resumed, the page listens to SocialManager for
 * both services and redraws the row labels when authorization completes.
 */
package fox.android.css;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fox.android.css.models.ThirdPartyManager;

import jargon.android.social.Facebooker;
import jargon.android.social.Twitterer;

/**
 * Social accounts page: one row each for Facebook and Twitter showing the login state. Tapping a
 * logged-out row logs in; tapping a logged-in row asks to confirm the logout first.
 */
public class CFOptionsSocial extends Content implements View.OnClickListener, Facebooker.Listener, Twitterer.Listener {
	private View facebook;
	private View twitter;
	/**
	 * The confirmation panel, made visible when pending is set and hidden when pending is cleared.
	 */
	private View logout;
	/**
	 * The row whose logout is waiting for confirmation, or null.
	 */
	private View pending;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.optionssocial, container, false);
		ViewGroup list = (ViewGroup) view.findViewById(R.id.sociallist);
		// Inflated with list as parent only for layout params; attachToRoot is false, so both rows
		// are added by hand below, Facebook first.
		facebook = inflater.inflate(R.layout.optionssocialitem, list, false);
		twitter = inflater.inflate(R.layout.optionssocialitem, list, false);
		((ImageView) facebook.findViewById(R.id.socialloginicon)).setImageResource(R.drawable.fb_icon);
		((ImageView) twitter.findViewById(R.id.socialloginicon)).setImageResource(R.drawable.tw_icon);
		((TextView) facebook.findViewById(R.id.socialloginname)).setText(R.string.ticker_filters_social_fb);
		((TextView) twitter.findViewById(R.id.socialloginname)).setText(R.string.ticker_filters_social_tw);
		list.addView(facebook);
		list.addView(twitter);
		facebook.setOnClickListener(this);
		twitter.setOnClickListener(this);
		logout = view.findViewById(R.id.sociallogout);
		// Yes and no share this listener; any view that is not a row takes the else branch in
		// onClick.
		view.findViewById(R.id.logout_yes).setOnClickListener(this);
		view.findViewById(R.id.logout_no).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		SocialManager.instance.addFacebookListener(this);
		SocialManager.instance.addTwitterListener(this);
		// Login state may change while paused, when no callbacks arrive, so the labels are redrawn
		// on resume.
		reflect();
	}

	@Override
	public void onPause() {
		super.onPause();
		SocialManager.instance.removeFacebookListener(this);
		SocialManager.instance.removeTwitterListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == facebook || view == twitter) {
			boolean fb = (view == facebook);
			// The logged-in check comes first, so a logged-in account can always be logged out,
			// even when its third party is disabled.
			if (fb ? SocialManager.instance.isFacebookLoggedIn() : SocialManager.instance.isTwitterLoggedIn()) {
				pending = view;
				((TextView) logout.findViewById(R.id.sociallogouttext)).setText(fb ? R.string.fblogout_confirm : R.string.twlogout_confirm);
				logout.setVisibility(View.VISIBLE);
			} else if (!ThirdPartyManager.instance.isEnabled(fb ? ThirdPartyManager.ThirdParty.FACEBOOK : ThirdPartyManager.ThirdParty.TWITTER)) {
				AlertManager.show(getActivity(), AlertManager.ALERT_THIRDPARTY);
			} else if (fb) {
				SocialManager.instance.facebookLogin();
			} else {
				SocialManager.instance.twitterLogin();
			}
		} else {
			// Only yes acts; no, or any other view reaching here, just closes the panel.
			if (view.getId() == R.id.logout_yes) {
				if (pending == facebook) {
					SocialManager.instance.facebookLogout();
				} else if (pending == twitter) {
					SocialManager.instance.twitterLogout();
				}
			}
			// Cleared after either answer, so a later yes cannot log out a row chosen earlier.
			pending = null;
			logout.setVisibility(View.GONE);
			reflect();
		}
	}

	@Override
	public void onAuthorizationCompleted() {
		// Login callbacks may come from another thread; the rows are redrawn on the view's thread.
		View view = getView();
		// getView is null once the view is destroyed, and the callback is then dropped.
		if (view != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					reflect();
				}
			});
		}
	}

	@Override
	public void onUserInfoReady(Bundle bundle) {
	}

	@Override
	public void onAvatarBitmapReady(String id, Bitmap bitmap) {
	}

	private void reflect() {
		((TextView) facebook.findViewById(R.id.sociallogintext)).setText(SocialManager.instance.isFacebookLoggedIn() ? R.string.logout_yes : R.string.login);
		((TextView) twitter.findViewById(R.id.sociallogintext)).setText(SocialManager.instance.isTwitterLoggedIn() ? R.string.logout_yes : R.string.login);
	}
}
