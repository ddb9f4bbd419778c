/*
 * Shows a dialog of ticker filter and notification settings that are read from CSSController when
 * it opens and written back to it when it is cancelled, after which requestTickerFilter is called.
 * show builds the dialog and loads the saved values with setFilters, then attaches this object as
 * the check and click listener. The movie rows are added later, when SocialAggregatorManager calls
 * onCompleted. onCheckedChanged keeps each group box (social, accounts, movies) in step with its
 * member boxes, and onClick makes the frequency and sound radio buttons exclusive within their
 * groups. The dialog field is null whenever no dialog is open, and show does nothing while it is
 * set.
 */
package fox.android.css;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import jargon.android.x.Actions;
import jargon.android.x.DBG;

import java.util.LinkedList;
import java.util.List;

public class PopupTickerFilters implements Actions.Receiver, DialogInterface.OnCancelListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, SocialAggregatorManager.Listener {

	/**
	 * Movie check boxes made by buildMovies, each tagged with its movie title. saveFilters writes
	 * one movie filter per box, so a dialog cancelled before the rows exist saves no movie
	 * filters.
	 */
	private final List<CheckBox> movielist = new LinkedList<CheckBox>();
	/**
	 * Set only while a dialog is open; show uses it to avoid opening twice, and onCancel clears
	 * it.
	 */
	private Dialog dialog;
	/**
	 * social is the group box for the five per-network boxes after it.
	 */
	private CheckBox social, fb, tw, insta, tmb, yt;
	/**
	 * accounts is the group box for cast, filmmaker and official.
	 */
	private CheckBox accounts, cast, filmmaker, official;
	/**
	 * Group box for every row in movielist.
	 */
	private CheckBox movies;
	
	/**
	 * Only one box in each group is meant to be checked; onClick keeps it that way, and
	 * saveFilters stores the value of the checked one.
	 */
	private RadioButton freqoff, hourly, daily, weekly;
	private RadioButton soundoff, sounddefault, soundxmen;
	private CheckBox vibrate;
	
	PopupTickerFilters() {}
	
	/**
	 * Any exception while the dialog is being built is passed to DBG.msg and not rethrown.
	 */
	void show(Activity activity){
		try{
			if (dialog == null){
				// Registered first so CSS.ACTION_POP_CB_TICKER_FILTERS_CLOSE can cancel this dialog.
				// onCancel unregisters it.
				Actions.register(activity, this);
				
				dialog = new Dialog(activity, R.style.transparent);
				dialog.setContentView(R.layout.popup_ticker_filters);
				// onCancel is the only place the settings are saved, so every way of closing must
				// go through cancel.
				dialog.setOnCancelListener(this);

				social = (CheckBox)dialog.findViewById(R.id.ticker_filters_social);
				fb = (CheckBox)dialog.findViewById(R.id.ticker_filters_social_fb);
				tw = (CheckBox)dialog.findViewById(R.id.ticker_filters_social_tw);
				insta = (CheckBox)dialog.findViewById(R.id.ticker_filters_social_insta);
				tmb = (CheckBox)dialog.findViewById(R.id.ticker_filters_social_tmb);
				yt = (CheckBox)dialog.findViewById(R.id.ticker_filters_social_yt);
				accounts = (CheckBox)dialog.findViewById(R.id.ticker_filters_accounts);
				cast = (CheckBox)dialog.findViewById(R.id.ticker_filters_accounts_cast);
				filmmaker = (CheckBox)dialog.findViewById(R.id.ticker_filters_accounts_filmmakers);
				official = (CheckBox)dialog.findViewById(R.id.ticker_filters_accounts_official);
				movies = (CheckBox)dialog.findViewById(R.id.ticker_filters_movies);
				
	    		// The movie list arrives later through onCompleted, which then builds the movie
	    		// rows. The rows of an earlier dialog are gone with it.
	    		movielist.clear();
	    		SocialAggregatorManager.instance.open(activity, this);

	    		freqoff = (RadioButton)dialog.findViewById(R.id.ticker_notifications_frequency_off);
				hourly = (RadioButton)dialog.findViewById(R.id.ticker_notifications_frequency_hourly);
				daily = (RadioButton)dialog.findViewById(R.id.ticker_notifications_frequency_daily);
				weekly = (RadioButton)dialog.findViewById(R.id.ticker_notifications_frequency_weekly);
				soundoff = (RadioButton)dialog.findViewById(R.id.ticker_notifications_sound_off);
				sounddefault = (RadioButton)dialog.findViewById(R.id.ticker_notifications_sound_default);
				soundxmen = (RadioButton)dialog.findViewById(R.id.ticker_notifications_sound_xmen);
				vibrate = (CheckBox)dialog.findViewById(R.id.ticker_notifications_sound_vibrate);
				
				// Saved values are loaded before any listener is attached, so loading them does
				// not trigger the group syncing in onCheckedChanged.
				setFilters();
				setCheckListener(this);
				
				// The radio buttons use click listeners rather than check listeners, and onClick
				// handles their exclusivity by hand.
				freqoff.setOnClickListener(this);
				hourly.setOnClickListener(this);
				daily.setOnClickListener(this);
				weekly.setOnClickListener(this);
				soundoff.setOnClickListener(this);
				sounddefault.setOnClickListener(this);
				soundxmen.setOnClickListener(this);
				
				dialog.show();
			}
		} catch (Exception x) {DBG.msg(x);}
	}

	@Override
	public void onCompleted() {
		// movies is null only before the first show has run.
		if (movies != null){
			// buildMovies inflates and adds views, so it is queued with post to run on the thread
			// that owns the movies box. A dialog cancelled meanwhile, or whose rows an earlier
			// open's call already built, gets none.
			movies.post(new Runnable(){
				@Override
				public void run() {
					if (dialog != null && movielist.isEmpty()) buildMovies();
				}
			});
		}
	}

	@Override
	public void action(int action) {
		switch (action){
		// Lets other code close the dialog through an action; cancel runs onCancel, which saves
		// the settings.
		case CSS.ACTION_POP_CB_TICKER_FILTERS_CLOSE:
			if (dialog != null) dialog.cancel();
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The parameter named dialog hides the field, so this.dialog is used here and for the
		// reset below.
		Actions.unregister(this.dialog.getContext(), this);

		// The settings are stored first, so requestTickerFilter is only called after the
		// controller holds the dialog's values.
		saveFilters();
		CSSController.instance.requestTickerFilter();
		// Clearing the field lets the next show build a fresh dialog and makes a still-queued
		// onCompleted runnable skip building rows.
		this.dialog = null;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener is detached so the setChecked calls below do not re-enter this method, and
		// it is reattached at the end.
		setCheckListener(null);
		// A group box sets all of its members; for example, unchecking social clears fb, tw,
		// insta, tmb and yt.
		if (buttonView.equals(social)){
			fb.setChecked(isChecked);
			tw.setChecked(isChecked);
			insta.setChecked(isChecked);
			tmb.setChecked(isChecked);
			yt.setChecked(isChecked);
		} else if (buttonView.equals(accounts)){
			cast.setChecked(isChecked);
			filmmaker.setChecked(isChecked);
			official.setChecked(isChecked);
		} else if (buttonView.equals(movies)){
			for (CheckBox cb : movielist){
				cb.setChecked(isChecked);
			}
		} else {
			// A member box changed, so each group box is recomputed as the AND of its members.
			// With fb unchecked, social becomes unchecked, and checking fb again while the other
			// four are checked re-checks social.
			social.setChecked(fb.isChecked() && tw.isChecked() && insta.isChecked() && tmb.isChecked() && yt.isChecked());
			accounts.setChecked(cast.isChecked() && filmmaker.isChecked() && official.isChecked());
			// With no movie rows yet, the loop does not run and movies ends up checked.
			boolean all = true;
			for (CheckBox cb : movielist){
				if (!cb.isChecked()) all = false;
			}
			movies.setChecked(all);
		}
		setCheckListener(this);
	}

	@Override
	public void onClick(View v) {
		setCheckListener(null);
		// Clicking a sound button clears all three and checks the clicked one; any other clicked
		// view is taken to be a frequency button. Only the seven radio buttons get this listener,
		// so the cast holds.
		if (v.equals(sounddefault) || v.equals(soundoff) || v.equals(soundxmen)){
			sounddefault.setChecked(false);
			soundoff.setChecked(false);
			soundxmen.setChecked(false);
			((RadioButton)v).setChecked(true);
		} else {
			freqoff.setChecked(false);
			hourly.setChecked(false);
			daily.setChecked(false);
			weekly.setChecked(false);
			((RadioButton)v).setChecked(true);
		}
		setCheckListener(this);
	}
	
	/**
	 * Adds one row per movie from getMovies, each checked from getMovieFilter, to both movielist
	 * and the layout. all stays true only if every row is checked, and it also stays true when
	 * there are no movies.
	 */
	private void buildMovies(){
		LayoutInflater inflater = dialog.getLayoutInflater();
		ViewGroup movieslayout = (ViewGroup)dialog.findViewById(R.id.ticker_filters_movies_movies);

		boolean all = true;
		for (SocialAggregatorMovie movie : SocialAggregatorManager.instance.getMovies()){
			ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.popup_ticker_filters_filters_movies, movieslayout, false);
			TextView text = (TextView)layout.findViewById(R.id.ticker_filters_movies_name);
			CheckBox check = (CheckBox)layout.findViewById(R.id.ticker_filters_movies_checkbox);
			
			text.setText(movie.name);
			check.setTag(movie.title);
			check.setChecked(CSSController.instance.getMovieFilter(movie.title));
			if (!check.isChecked()) all = false;
			
			movielist.add(check);
			movieslayout.addView(layout);
		}
		
		// Reattaching covers the new rows as well. movies is checked after that, so
		// onCheckedChanged runs for it and checks every row, but they are already all checked.
		setCheckListener(this);
		if (all) movies.setChecked(true);
	}
	
	/**
	 * The dialog is new when this runs, so the group boxes are only ever set to checked here and
	 * are never cleared.
	 */
	private void setFilters(){
		fb.setChecked(CSSController.instance.getSocialFilter("facebook"));
		tw.setChecked(CSSController.instance.getSocialFilter("twitter"));
		insta.setChecked(CSSController.instance.getSocialFilter("instagram"));
		tmb.setChecked(CSSController.instance.getSocialFilter("tumblr"));
		yt.setChecked(CSSController.instance.getSocialFilter("youtube"));
		if (fb.isChecked() && tw.isChecked() && insta.isChecked() && tmb.isChecked() && yt.isChecked()) social.setChecked(true);
		
		cast.setChecked(CSSController.instance.getAccountFilter("cast"));
		filmmaker.setChecked(CSSController.instance.getAccountFilter("filmmaker"));
		official.setChecked(CSSController.instance.getAccountFilter("official"));
		if (cast.isChecked() && filmmaker.isChecked() && official.isChecked()) accounts.setChecked(true);
		
		// A stored value that matches no case leaves all four frequency buttons unchecked, and
		// saveFilters then writes no frequency.
		switch (CSSController.instance.getNotificationFrequency()){
		case CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_OFF: freqoff.setChecked(true); break;
		case CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_HOURLY: hourly.setChecked(true); break;
		case CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_DAILY: daily.setChecked(true); break;
		case CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_WEEKLY: weekly.setChecked(true); break;
		}
		switch (CSSController.instance.getNotificationSound()){
		case CFCerebroTickerFilters.NOTIFICATION_SOUND_OFF: soundoff.setChecked(true); break;
		case CFCerebroTickerFilters.NOTIFICATION_SOUND_DEFAULT: sounddefault.setChecked(true); break;
		case CFCerebroTickerFilters.NOTIFICATION_SOUND_XMEN: soundxmen.setChecked(true); break;
		}
		vibrate.setChecked(CSSController.instance.getNotificationVibrate());
	}
	
	/**
	 * Sets or clears the listener on every check box, including the movie rows built so far, but
	 * not on vibrate or the radio buttons.
	 */
	private void setCheckListener(CompoundButton.OnCheckedChangeListener listener){
		social.setOnCheckedChangeListener(listener);
		fb.setOnCheckedChangeListener(listener);
		tw.setOnCheckedChangeListener(listener);
		insta.setOnCheckedChangeListener(listener);
		tmb.setOnCheckedChangeListener(listener);
		yt.setOnCheckedChangeListener(listener);
		accounts.setOnCheckedChangeListener(listener);
		cast.setOnCheckedChangeListener(listener);
		filmmaker.setOnCheckedChangeListener(listener);
		official.setOnCheckedChangeListener(listener);
		movies.setOnCheckedChangeListener(listener);
		for (CheckBox cb : movielist){
			cb.setOnCheckedChangeListener(listener);
		}
	}
	
	/**
	 * A radio group with no checked button makes no setter call, which leaves the stored value
	 * unchanged.
	 */
	private void saveFilters(){
		CSSController.instance.setSocialFilter("facebook", fb.isChecked());
		CSSController.instance.setSocialFilter("twitter", tw.isChecked());
		CSSController.instance.setSocialFilter("instagram", insta.isChecked());
		CSSController.instance.setSocialFilter("tumblr", tmb.isChecked());
		CSSController.instance.setSocialFilter("youtube", yt.isChecked());

		CSSController.instance.setAccountFilter("cast", cast.isChecked());
		CSSController.instance.setAccountFilter("filmmaker", filmmaker.isChecked());
		CSSController.instance.setAccountFilter("official", official.isChecked());

		for (CheckBox cb : movielist){
			// buildMovies set this tag to movie.title.
			String title = (String)cb.getTag();
			CSSController.instance.setMovieFilter(title, cb.isChecked());
		}
		
		if (freqoff.isChecked()) CSSController.instance.setNotificationFrequency(CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_OFF);
		if (hourly.isChecked()) CSSController.instance.setNotificationFrequency(CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_HOURLY);
		if (daily.isChecked()) CSSController.instance.setNotificationFrequency(CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_DAILY);
		if (weekly.isChecked()) CSSController.instance.setNotificationFrequency(CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_WEEKLY);

		if (soundoff.isChecked()) CSSController.instance.setNotificationSound(CFCerebroTickerFilters.NOTIFICATION_SOUND_OFF);
		if (sounddefault.isChecked()) CSSController.instance.setNotificationSound(CFCerebroTickerFilters.NOTIFICATION_SOUND_DEFAULT);
		if (soundxmen.isChecked()) CSSController.instance.setNotificationSound(CFCerebroTickerFilters.NOTIFICATION_SOUND_XMEN);
		
		CSSController.instance.setNotificationVibrate(vibrate.isChecked());
	}
}
