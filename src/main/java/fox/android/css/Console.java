/*
 * Runs the main console screen. It owns the console layout, opens and closes app-wide managers
 * across the activity lifecycle, and turns integer action ids received through Actions into
 * fragment swaps, pane moves and popups. Most handlers read their inputs from the CSSController
 * singleton (mode, console mode, content class per slot, URLs, help and alert ids) and write back
 * through it, so that state is shared by every handler. On each fragment resume, reset() writes
 * slot assignments into the controller and calls _content(), which builds fragments through
 * contents() and panel() and then lays out buttons for the screen size. A landscape pulse loop
 * runs while the activity is resumed, and on pause a repeating alarm is armed for the ticker
 * service, which onResume cancels.
 */
package fox.android.css;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jargon.talk.net.Network;
import com.ralnevan.sdk.api.NotificationsPreference;
import com.ralnevan.sdk.api.RalnevanSDK;

import fox.android.css.anim.TickerDrawerAnimation;
import fox.android.css.models.CSSEventManager;
import fox.android.css.models.CacheManager;
import fox.android.css.models.CerebroMutantManager;
import fox.android.css.models.StorageManager;
import fox.android.css.models.ThirdPartyManager;
import fox.android.css.view.PopupHelp;

import java.lang.reflect.Field;

import jargon.android.x.Actions;
import jargon.android.x.DBG;
import jargon.android.x.Util;

/**
 * Implements Handler.Callback to receive its own pulse messages, and Actions.Receiver so that
 * action() is called for action ids while registered. Registration exists only between the end of
 * onResume and the start of onPause.
 */
public class Console extends FragmentActivity implements Handler.Callback, Actions.Receiver {

    /**
     * Passed to RalnevanSDK.start only when ralnevan_dev is true.
     */
    private static final String RALNEVAN_DEV_KEY = "YOUR_RALNEVAN_DEV_KEY";

    /**
     * Key handed to RalnevanSDK.start in onStart; with ralnevan_dev false, this is the one used.
     */
    private static final String RALNEVAN_PROD_KEY = "YOUR_RALNEVAN_PROD_KEY";

    // **********  PRODUCTION  **********
    private final boolean ralnevan_dev = false;

    /**
     * Third argument to RalnevanSDK.start, passed with whichever key is chosen.
     */
    private static final String GOOGLE_PROJECT = "YOUR_GOOGLE_PROJECT_NUMBER";

    /**
     * Delay in milliseconds between pulses. Each handled MESSAGE_PULSE re-posts itself this far
     * ahead, so controller.requestPulse runs about every 5 seconds while the activity is resumed
     * in landscape.
     */
    private static final long PULSE_INTERVAL = 5000;

    /**
     * The what code of the self-rescheduling pulse message. onPause and onDestroy remove messages
     * by this code, which stops the loop.
     */
    private static final int MESSAGE_PULSE = 500;

    // **********  INSTANCES  **********

    private final CSSController controller = CSSController.instance;

    /**
     * Built with this activity as its callback, so its messages go to handleMessage on the thread
     * that constructs the activity. Runnables posted to it, such as the talk reopen, also run on
     * that thread.
     */
    private final Handler handler = new Handler(this);

    /**
     * Each popup field here is created once with the activity and reused by its handler: help by
     * _help, download by _download, downloadfv by _downloadfv, tickerfilters by _tickerfilters,
     * and tickerweb by both _tickerWebview and _closetickerWebview.
     */
    private final PopupHelp help = new PopupHelp();

    private final PopupDownloadAll download = new PopupDownloadAll();

    private final PopupDownloadFirstVisit downloadfv = new PopupDownloadFirstVisit();

    private final PopupTickerFilters tickerfilters = new PopupTickerFilters();

    private final PopupTickerWebview tickerweb = new PopupTickerWebview();

    /**
     * Opened in onResume and by _opentalk, and closed in onPause and by _closetalk. _resettalk
     * closes it and schedules a reopen on the handler.
     */
    private final Talker talker = new Talker();

    /** The reopen that _resettalk posts; onPause removes it, and onResume opens the talker. */
    private Runnable opentalk;

    /**
     * Opened in onResume and closed in onPause, in both cases only while the ANALYTICS third party
     * is enabled, so toggling that setting between the two calls can leave them unpaired.
     */
    private final GoogleAnalyticsManager analytics = new GoogleAnalyticsManager();

    // **********  CONSTRUCTION  **********

    public Console() {

        super();
    }

    // **********  ACTIVITY  **********

    @Override
    public void onCreate(
            final Bundle savedInstanceState)
    {
        // Order matters in this method. The activity joins the shared instance list first so that
        // onDestroy can remove it. Third parties are opened before their enabled checks. The
        // content view is set before Configuration.configure and Consolation.initialize run, so
        // the console layout exists when they do.
        super.onCreate(savedInstanceState);

        DBG.msg("********** XConsole.onCreate " + this + " **********");

        CSSApplication.activityinstances.add(this);

        DBG.msg("ACTIVITIES: " + CSSApplication.activityinstances);

        // This is opened before the FACEBOOK and TWITTER checks below and the RALNEVAN check in
        // onStart, which all query it. onResume opens it again, and only onDestroy closes it.
        ThirdPartyManager.instance.open(this);

        Device.survey(this);

        Accomodations.survey(this);

        setContentView(R.layout.console);

        // IMPORTANT - First configuration.
        Configuration.configure(this);

        // First initialization of views.
        Consolation.initialize(this);

        // Open the managers.
        CSSEventManager.instance.open(this);
        // Opened with both flags false. StorageManager is closed only in onDestroy.
        StorageManager.instance.open(this, false, false);
        SocialManager.instance.open(this);
        // CacheManager receives the application context rather than the activity. onDestroy purges
        // and then closes it.
        CacheManager.instance.open(getApplicationContext());

        // When a social network is disabled in the third-party settings, any session for it is
        // logged out on each creation of the activity, before the user sees the screen.
        if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.FACEBOOK)) {
            SocialManager.instance.facebookLogout();
        }

        if (!ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.TWITTER)) {
            SocialManager.instance.twitterLogout();
        }

        // Check for internet and alert if not available.
        if (!CSSController.isInternetAvailable()) {
            // The alert id is stored in the controller first because _alert reads it back through
            // queryAlertId rather than taking a parameter.
            this.controller.requestAlert(AlertManager.ALERT_INTERNET); // no_connection
            _alert();
        }

        // Ticker fragment.
        try {
            // The ticker fragment is instantiated by class name through reflection. Any failure,
            // such as a missing public no-argument constructor, is only logged, and the activity
            // continues without a ticker fragment.
            final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            final Fragment content = (Fragment) Class.forName(CFCerebroTicker.class.getName()).newInstance();
            // replace fills R.id.tickerfragment, and with no back stack entry the Back key never
            // pops it.
            ft.replace(R.id.tickerfragment, content);
            ft.disallowAddToBackStack();
            ft.commit();
        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    /**
     * Every result goes to SocialManager first and then to the superclass, which as a
     * FragmentActivity forwards results to the fragment that started the request.
     */
    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data)
    {
        // Social Manager.
        SocialManager.instance.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on every start, so the notification preferences and RalnevanSDK.start are applied again
     * each time the activity becomes visible. This happens only while the RALNEVAN third party is
     * enabled. ThirdPartyManager was already opened in onCreate, so the isEnabled query has its
     * data.
     */
    @Override
    protected void onStart() {

        super.onStart();

        // Start Ralnevan.
        if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.RALNEVAN)) {
            NotificationsPreference.setSoundEnabled(this, Boolean.TRUE);
            NotificationsPreference.setVibrateEnabled(this, Boolean.TRUE);
            NotificationsPreference.setIcon(this, R.drawable.prometheus_icon);
            // ralnevan_dev is a final false, so the production key is always passed.
            RalnevanSDK.start(getApplicationContext(), (true == this.ralnevan_dev ? RALNEVAN_DEV_KEY : RALNEVAN_PROD_KEY), GOOGLE_PROJECT);
        }
    }

    /**
     * Reverses onPause. The ticker alarm armed there is cancelled, and the network, talker,
     * analytics and mutant manager closed there are opened again. Registration for actions comes
     * last, after every resource is open.
     */
    @Override
    protected void onResume() {

        super.onResume();

        DBG.msg("********** XConsole.onResume **********");

        // Resume controller.
        this.controller.requestOnResume();

        // ------------------------------------------------------------------
        //                   D I S A B L E   T I C K E R
        // ------------------------------------------------------------------

        // Disable the Ticker alarm.
        final PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, CFCerebroTickerService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The PendingIntent is built exactly as in onPause (same service intent, request code 0).
        // AlarmManager.cancel needs that match to find and remove the repeating alarm set there.
        final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        // ------------------------------------------------------------------

        // Open third parties.
        ThirdPartyManager.instance.open(this);

        // Open network.
        final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Opened here with the WifiManager and true; Network.close in onPause is its counterpart.
        Network.open(wm, true);

        // Open talker.
        this.talker.open(this);

        // Open analytics.
        if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.ANALYTICS)) {
            this.analytics.open(this);
        }

        // Open the CerebroMutantManager
        CerebroMutantManager.instance.open(this);

        // Register with actions.
        Actions.register(this, this);
    }

    /**
     * Runs after the fragments have resumed, so reset() can commit and execute fragment
     * transactions. The pulse loop is started only in landscape; in portrait no pulse is posted
     * here.
     */
    @Override
    protected void onResumeFragments() {

        super.onResumeFragments();

        reset();

        if (Device.isConfigurationOrientationLandscape(this)) {
            this.handler.sendEmptyMessageDelayed(MESSAGE_PULSE, PULSE_INTERVAL);
        }
    }

    /**
     * Only logs the new orientation, printing null when newConfig is null. No layout is rebuilt
     * here.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        DBG.msg("********** XConsole.onConfigurationChanged " + (null != newConfig ? newConfig.orientation : null) + " **********");
    }

    /**
     * Always returns true, so the Handler does no further dispatch. A pulse asks the controller to
     * pulse and then re-posts itself PULSE_INTERVAL later: resuming at t=0 gives pulses at 5 s, 10
     * s and 15 s until onPause removes the pending one. Exceptions, including a failed UI-thread
     * assertion, are logged. A throw from requestPulse skips the re-post, which ends the loop.
     */
    @Override
    public boolean handleMessage(
            final Message message)
    {
        boolean handled = true;

        if (null != message) {
            try {
                Util.assertUIThread();

                switch (message.what) {
                    case MESSAGE_PULSE:
                        controller.requestPulse();
                        this.handler.sendEmptyMessageDelayed(MESSAGE_PULSE, PULSE_INTERVAL);
                        break;
                    default:
                        break;
                }
            } catch (Exception x) {
                DBG.msg(x);
            }
        }

        return handled;
    }

    /**
     * Maps each action id to one handler; ids not listed fall to default and are ignored. Most
     * handlers take their inputs from the controller, so whoever raises an action must first set
     * what it reads, for example the alert id before ACTION_SHOW_ALERT or the browser URL before
     * ACTION_LAUNCH_BROWSER.
     */
    @Override
    public void action(final int action) {
        switch (action) {
            case CSS.ACTION_SHOW_ALERT:
                _alert();
                break;
            case CSS.ACTION_LAUNCH_BROWSER:
                _browser();
                break;
            case CSS.ACTION_CLOSE_TALK:
                _closetalk();
                break;
            case CSS.ACTION_CB_TICKER_WEB_CLOSE:
                _closetickerWebview();
                break;
            case CSS.ACTION_CONCEAL_CONTENTS:
                _concealcontents();
                break;
            case CSS.ACTION_CONCEAL_OPTIONS:
                _concealoptions();
                break;
            case CSS.ACTION_CONTENT:
                _content();
                break;
            case CSS.ACTION_SHOW_DOWNLOAD:
                _download();
                break;
            case CSS.ACTION_POP_DOWNLOADFV:
                _downloadfv();
                break;
            case CSS.ACTION_FOCUS_CONTENTS:
                _focuscontents();
                break;
            case CSS.ACTION_FOCUS_OPTIONS:
                _focusoptions();
                break;
            case CSS.ACTION_FULLSCREEN_FEATURE:
                _fullscreenfeature();
                break;
            case CSS.ACTION_ARCHIVE_GROUP:
                _archivegroup();
                break;
            case CSS.ACTION_ARCHIVE_EVENT:
                _archiveevent();
                break;
            case CSS.ACTION_SHOW_HELP:
                _help();
                break;
            // Both transitions share this branch; both only turn the ticker off.
            case CSS.ACTION_TRANS_ARCHIVE:
            case CSS.ACTION_TRANS_SYNCMOVIE:
                Configuration.ticker(this, false);
                break;
            case CSS.ACTION_OPEN_TALK:
                _opentalk();
                break;
            case CSS.ACTION_PULSE:
                _pulse();
                break;
            case CSS.ACTION_REVEAL_CONTENTS:
                _revealcontents();
                break;
            case CSS.ACTION_REVEAL_OPTIONS:
                _revealoptions();
                break;
            case CSS.ACTION_SYNC:
                _syncstatus();
                break;
            case CSS.ACTION_RESET_TALK:
                _resettalk();
                break;
            case CSS.ACTION_POP_CB_TICKER_FILTERS:
                _tickerfilters();
                break;
            case CSS.ACTION_CB_TICKER_WEBVIEW:
                _tickerWebview();
                break;
            case CSS.ACTION_CB_TICKER_EXPAND:
                // Expand and contract share _adjustticker. true animates the ticker to the full
                // screen height, false to the ticker background height.
                _adjustticker(true);
                break;
            case CSS.ACTION_CB_TICKER_BROWSER:
                _tickerbrowser();
                break;
            case CSS.ACTION_CONSOLE_MODE:
                _consolemode();
                break;
            case CSS.ACTION_CB_TICKER_CONTRACT:
                _adjustticker(false);
                break;
            default:
                break;
        }
    }

    /**
     * Without the super call, the framework's view and fragment state is not written to outState.
     * A recreated activity therefore gets none of it and rebuilds its slots from the controller in
     * reset().
     */
    @Override
    protected void onSaveInstanceState(
            final Bundle outState)
    {
        // NOTE - Do not call super().
    }

    /**
     * Reads and clears the flag that _browser and _tickerbrowser trip after startActivity. Each
     * leave hint thus reports only whether a browser launch happened since the previous hint. The
     * value is only logged.
     */
    @Override
    protected void onUserLeaveHint() {

        final boolean startedactivity = Util.startedactivity.tripped();

        Util.startedactivity.reset();

        DBG.msg("********** XConsole.onUserLeaveHint " + startedactivity + " **********");
    }

    /**
     * Teardown mirrors onResume. The pulse loop and any pending talk reopen are cancelled, and
     * actions are unregistered before resources close, so no handler runs against closed
     * resources. After that the ticker alarm is armed and the controller is saved.
     */
    @Override
    protected void onPause() {

        super.onPause();

        // Clear the handler of all messages.
        this.handler.removeMessages(MESSAGE_PULSE);

        // Pause controller.
        this.controller.requestOnPause();

        // Unregister with actions.
        Actions.unregister(this, this);

        // Close the talker, and drop a reopen still pending from _resettalk.
        this.talker.close(this);
        // opentalk holds the last Runnable posted by _resettalk and is null before the first
        // reset. This removes that reopen if it has not run yet.
        this.handler.removeCallbacks(opentalk);

        // Close analytics.
        if (ThirdPartyManager.instance.isEnabled(ThirdPartyManager.ThirdParty.ANALYTICS)) {
            this.analytics.close(this);
        }

        // Close network.
        Network.close();

        // Close the CerebroMutantManager
        CerebroMutantManager.instance.close();

        // ------------------------------------------------------------------
        //             E N A B L E   T I C K E R   A L A R M
        // ------------------------------------------------------------------
        final int frequency = CSSController.instance.getNotificationFrequency();
        // hours starts at 1, and the cases below fall through, multiplying on the way: weekly
        // gives 1×7×24 = 168, daily 24, hourly 1. Any other frequency reaches default, so no alarm
        // is set and the one cancelled in onResume stays off.
        int hours = 1;

        // Intentional fall-through: weekly = 7 * 24 hours, daily = 24 hours.
        switch (frequency) {
            case CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_WEEKLY:
                hours *= 7;
            case CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_DAILY:
                hours *= 24;
            case CFCerebroTickerFilters.NOTIFICATION_FREQUENCY_HOURLY:
                // Enable the Ticker alarm.
                final PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, CFCerebroTickerService.class), PendingIntent.FLAG_UPDATE_CURRENT);
                final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The first fire is one full period from now, then it repeats every period. For
                // example, daily while pausing at 10:00 fires at 10:00 the next day and every 24
                // hours after. RTC_WAKEUP wakes the device. hours * INTERVAL_HOUR is long
                // arithmetic because INTERVAL_HOUR is a long.
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (hours * AlarmManager.INTERVAL_HOUR), (AlarmManager.INTERVAL_HOUR * hours), pi);
                break;
            default:
                break;
        }

        // ------------------------------------------------------------------

        // Flush the controller.
        this.controller.setIntroVideoPlayed(false);
        // The intro flag is cleared before save, so the saved controller state always has it
        // false.
        this.controller.save(getApplicationContext());

        DBG.msg("********** XConsole.onPause **********");
    }

    /**
     * Stops the pulse messages and every action registration, releases the console view tree,
     * purges and closes the cache, and then closes social, storage and third parties.
     * ThirdPartyManager is reopened in each onResume but closed only here. Removal from
     * activityinstances pairs with the add in onCreate.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Clear the handler of all messages.
        this.handler.removeMessages(MESSAGE_PULSE);

        // Unregisters all actions.
        Actions.unregisterAll(this);

        // --------------------------------------------------------
        //
        // Release all allocated resources.
        //
        // --------------------------------------------------------
        Util.release(findViewById(R.id.console));

        // Cache.
        CacheManager.instance.purge();
        // purge runs first, while the cache is still open.
        CacheManager.instance.close();

        // Close social.
        SocialManager.instance.close();

        // Flush storage.
        StorageManager.instance.close();

        // Close third parties.
        ThirdPartyManager.instance.close();

        // Remove from list of created activities.
        CSSApplication.activityinstances.remove(this);

        DBG.msg("ACTIVITIES: " + CSSApplication.activityinstances);

        DBG.msg("********** XConsole.onDestroy **********");
    }

    // **********  CONTROL  **********
    // NOTE - Private visibility.

    private void _revealcontents() {
        // Contract the screen.
        Configuration.contract(this);
        // Configure widgets.
        this.controller.setMode(CSS.MODE_CONTENTS);
        // Focus on contents panel.
        this.controller.requestFocusContents();
        // Make invisible contents reveal button.
        Consolation.invisible(Consolation.contentsrevealbutton);
        // After contracting into MODE_CONTENTS and focusing contents, the contents reveal button
        // is made invisible. The options reveal button shows and the options conceal button is
        // gone.
        Consolation.visible(Consolation.optionsrevealbutton);
        Consolation.gone(Consolation.optionsconcealbutton);
    }

    /**
     * Mirror of _revealcontents for the options side: contract, set MODE_OPTIONS, focus options.
     * The contents reveal and options conceal buttons then show, and the options reveal button is
     * gone.
     */
    private void _revealoptions() {
        // Contract the screen.
        Configuration.contract(this);
        // Configure widgets.
        this.controller.setMode(CSS.MODE_OPTIONS);
        // Focus on options panel.
        this.controller.requestFocusOptions();
        // Hide options reveal button.
        Consolation.visible(Consolation.contentsrevealbutton);
        Consolation.gone(Consolation.optionsrevealbutton);
        Consolation.visible(Consolation.optionsconcealbutton);
    }

    /**
     * Expands to the left, sets MODE_EXPANSION, shows both reveal buttons and removes the options
     * conceal button. _concealoptions ends by calling this method.
     */
    private void _concealcontents() {
        // Expand.
        Configuration.expand(this, Configuration.EXPAND_LEFT);
        // Configure widgets.
        this.controller.setMode(CSS.MODE_EXPANSION);
        Consolation.visible(Consolation.contentsrevealbutton);
        Consolation.visible(Consolation.optionsrevealbutton);
        Consolation.gone(Consolation.optionsconcealbutton);
    }

    /**
     * Expands right first, resets the cpo scroll to 0,0, then calls _concealcontents, which
     * expands left and sets the same mode again. The final button state is therefore that of a
     * contents conceal, with both reveal buttons visible.
     */
    private void _concealoptions() {
        // Expand.
        Configuration.expand(this, Configuration.EXPAND_RIGHT);
        // Configure widgets.
        this.controller.setMode(CSS.MODE_EXPANSION);
        Consolation.visible(Consolation.optionsrevealbutton);
        Consolation.gone(Consolation.optionsconcealbutton);
        // Focus on normal.
        final View cpo = findViewById(R.id.cpo);
        cpo.scrollTo(0, 0);
        _concealcontents();
    }

    /**
     * Scrolling cpo to x=0 brings the contents side into view, whereas _focusoptions scrolls to
     * Configuration.sw(). panelframe is asked to lay out after the focus change. If a view is
     * missing, findViewById returns null and the resulting exception is logged.
     */
    private void _focuscontents() {
        try {
            final View cpo = findViewById(R.id.cpo);
            final View contentsframe = findViewById(R.id.contentsframe);
            final View panelframe = findViewById(R.id.panelframe);

            cpo.scrollTo(0, 0);
            contentsframe.requestFocus();
            panelframe.requestLayout();
        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    /**
     * Scrolls cpo horizontally by Configuration.sw() pixels; for example, sw() = 800 puts content
     * x=800 at cpo's left edge. The options frame then takes focus.
     */
    private void _focusoptions() {
        try {
            final View cpo = findViewById(R.id.cpo);
            final View options = findViewById(R.id.optionsframe);
            final View panelframe = findViewById(R.id.panelframe);

            cpo.scrollTo(Configuration.sw(), 0);
            options.requestFocus();
            panelframe.requestLayout();
        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    /**
     * <p>This method determines what content and fragments are visible at any state of the device
     * or stage in the user's experience.</p>
     */
    @SuppressWarnings("unchecked")
    private void _content() {
        try {
            // The panel class is read first because on medium and small screens it decides the
            // tier slots. The steps run in order: slot overrides, then tier and options fragments,
            // then the panel fragment, then the screen-size pass, which relies on the fragments
            // already being executed. Any exception, including one from a null panel class, is
            // logged and skips the remaining steps.
            final Class<Content> panelcontent = controller.queryContent("panel");

            /*
             Special case of CFFavorites in the panel - Put CFPick or CFFavoriteSidebar in contentstier1 frame if applicable.
             Put CFEmpty in contentstier2 frame.
             */
            switch (Configuration.getScreenSize()) {
                case Configuration.MEDIUM:
                case Configuration.SMALL:
                    final Class<Content> pick = (Class<Content>) Class.forName(CFPick.class.getName());
                    final Class<Content> favsidebar = (Class<Content>) Class.forName(CFFavoritesSidebar.class.getName());
                    final Class<Content> empty = (Class<Content>) Class.forName(CFEmpty.class.getName());

                    // Determine contentstier1content.
                    if (panelcontent.isAssignableFrom(CFFavorites.class)) {
                        controller.setContent("contentstier1", favsidebar);
                    } else {
                        if (controller.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE) {
                            controller.setContent("contentstier1", pick);
                        }
                    }

                    // Always put CFEmpty in contentstier2.
                    controller.setContent("contentstier2", empty);
                    break;
                default:
                    break;
            }

            // Get contents.
            final Class<Content> contentstier1content = controller.queryContent("contentstier1");
            final Class<Content> contentstier2content = controller.queryContent("contentstier2");
            final Class<Content> options = controller.queryContent("options");
            // contents skips any slot whose class is null, leaving that slot's fragment unchanged.
            contents(contentstier1content, contentstier2content, options);

            // Panel.
            panel(panelcontent);

            // Special layout scenario.
            if (!Configuration.isLargeScreen()) {
                // The pass is chosen by Configuration.isLargeScreen, not by the MEDIUM/SMALL
                // switch above, so every non-large size takes the medium and small pass.
                scenarioformediumandsmallscreen(panelcontent);
            } else {
                scenarioforlargescreen(panelcontent);
            }

        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    /**
     * <p>Implementation of this method will make the following assignment to the controller:</p>
     * <br>
     * panel : &lt;full-screen-feature&gt;<br>
     */
    @SuppressWarnings("unchecked")
    private void _fullscreenfeature() {
        // The mode on entry decides both steps. MODE_CONTENTS or MODE_OPTIONS conceals that side
        // before the panel swap and flags it to be revealed after. Any other mode does neither. A
        // failed class load is logged and skips the request and the reveal flag.
        try {
            // Get the current mode.
            final int mode = this.controller.queryMode();

            // Conceal contents or options if needed.
            switch (mode) {
                case CSS.MODE_CONTENTS:
                    this.controller.requestConcealContents();
                    break;
                case CSS.MODE_OPTIONS:
                    this.controller.requestConcealOptions();
                    break;
                default:
                    break;
            }

            // Put a full screen feature in the panel fragment.
            final Class<Content> content = (Class<Content>) Class.forName(CFFullScreenFeature.class.getName());
            this.controller.requestContent("panel", content);

            // Reveal contents or option if needed.
            if (mode == CSS.MODE_CONTENTS) {
                this.controller.setRevealContents(true);
            } else if (mode == CSS.MODE_OPTIONS) {
                this.controller.setRevealOptions(true);
            }
        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    /**
     * Both content tiers get CFEmpty. The reveal request sits outside the try, so it runs even if
     * loading the CFEmpty class fails.
     */
    private void _archiveevent() {
        try {
            // Empty contents
            final Class<Content> empty = (Class<Content>) Class.forName(CFEmpty.class.getName());
            this.controller.requestContent("contentstier1", empty);
            this.controller.requestContent("contentstier2", empty);
        } catch (Exception x) {
            DBG.msg(x);
        }

        // Reveal contents.
        this.controller.requestRevealContents();
    }

    @SuppressWarnings("unchecked")
    private void _consolemode() {
        // Reconciles the tiers with the current console mode. CONSOLE_MODE_SS starts sync and
        // turns any CFDiscourse tier into CFCustomize. CONSOLE_MODE_ARCHIVE stops sync and turns
        // any CFSecondScreen tier into CFCustomize. A tier holding another class is left alone,
        // and other modes change nothing.
        try {
            // contentstier1, contentstier2
            final Class<Content> contenttier1 = controller.queryContent("contentstier1");
            final Class<Content> contenttier2 = controller.queryContent("contentstier2");

            // CFDiscourse, CFSecondScreen, CFCustomize
            final Class<Content> discourse = (Class<Content>) Class.forName(CFDiscourse.class.getName());
            final Class<Content> secondscreen = (Class<Content>) Class.forName(CFSecondScreen.class.getName());
            final Class<Content> customize = (Class<Content>) Class.forName(CFCustomize.class.getName());

            // Switch on console mode.
            switch (controller.queryConsoleMode()) {
                case CSS.CONSOLE_MODE_SS:
                    // Request sync to start.
                    controller.requestSync(true);

                    // Convert contentstier content from discourse to customize.
                    if (discourse.equals(contenttier1)) {
                        controller.requestContent("contentstier1", customize);
                    }
                    if (discourse.equals(contenttier2)) {
                        controller.requestContent("contentstier2", customize);
                    }
                    break;
                case CSS.CONSOLE_MODE_ARCHIVE:
                    // Request sync to stop.
                    controller.requestSync(false);
                    // Convert contentstier content from secondscreen to customize.
                    if (secondscreen.equals(contenttier1)) {
                        controller.requestContent("contentstier1", customize);
                    }
                    if (secondscreen.equals(contenttier2)) {
                        controller.requestContent("contentstier2", customize);
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    /**
     * Refreshes the sync status only when the panel holds CFWof and the console mode is
     * CONSOLE_MODE_SS. In any other state the action does nothing.
     */
    private static void _syncstatus() {
        if (CFWof.class.equals(CSSController.instance.queryContent("panel"))) {
            if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS) {
                // Update status.
                Consolation.wsyncstatus();
            }
        }
    }

    /**
     * Reached through ACTION_PULSE. It makes the same CFWof and CONSOLE_MODE_SS test as
     * _syncstatus before refreshing the status.
     */
    private static void _pulse() {
        if (CFWof.class.equals(CSSController.instance.queryContent("panel"))) {
            if (CSSController.instance.queryConsoleMode() == CSS.CONSOLE_MODE_SS) {
                // Update status.
                Consolation.wsyncstatus();
            }
        }
    }

    private void _archivegroup() {
        // Two tests give four outcomes. With a group other than null or "000": on small and medium
        // screens the chrome is hidden and the view moves into MODE_EXPANSION, expanding left only
        // when coming from MODE_CONTENTS; on large screens home is swapped for back. With null or
        // "000": small and medium screens contract into MODE_CONTENTS with contents focused; large
        // screens swap back for home.
        final boolean mediumandsmallscreen = !Configuration.isLargeScreen();

        final String group = this.controller.queryArchiveGroup();

        if (null != group && !"000".equals(group)) {
            if (mediumandsmallscreen) {
                // hide all
                Consolation.hideall();
                // left panel.
                Consolation.gone(Consolation.contentsheader);
                // Configure widgets.
                final int mode = this.controller.queryMode();
                switch (mode) {
                    case CSS.MODE_CONTENTS:
                        Configuration.expand(this, Configuration.EXPAND_LEFT);
                        break;
                    default:
                        break;
                }
                this.controller.setMode(CSS.MODE_EXPANSION);
            } else {
                // Show the back button.
                Consolation.gone(Consolation.contentshomebutton);
                Consolation.visible(Consolation.contentsbackbutton);
            }
        } else {
            if (mediumandsmallscreen) {
                // Hide the left panel.
                Consolation.gone(Consolation.contentsheader);
                // Contract the screen.
                Configuration.contract(this);
                // Configure widgets.
                this.controller.setMode(CSS.MODE_CONTENTS);
                this.controller.requestFocusContents();
            } else {
                // Show the home button.
                Consolation.gone(Consolation.contentsbackbutton);
                Consolation.visible(Consolation.contentshomebutton);
            }
        }
    }

    /**
     * The controller must hold the help id before ACTION_SHOW_HELP; the same PopupHelp instance is
     * reused for every show.
     */
    private void _help() {
        // Present the respective help dialog.
        this.help.show(this, this.controller.queryHelpId());
    }

    /**
     * Shows whichever alert id the controller holds, such as the one stored by requestAlert in
     * onCreate.
     */
    private void _alert() {
        // Present the respective alert dialog.
        AlertManager.show(this, this.controller.queryAlertId());
    }

    private void _browser() {
        // A null URL name throws on length() inside the try and is logged. An empty name opens
        // nothing.
        final String urlname = this.controller.queryBrowserUrl();
        try {
            if (urlname.length() > 0) {
                String url;
                // The test is contains, not startsWith, so any string with either scheme anywhere
                // is used as is. Any other name is read as an R.string field name: a name abc
                // resolves R.string.abc by reflection, then getString.
                if (urlname.contains("http://") || urlname.contains("https://")) {
                    url = urlname;
                } else {
                    // Otherwise the name of a string resource holding the url.
                    // Any other value must be the exact field name of an R.string resource. A
                    // missing field throws NoSuchFieldException, which is logged, and nothing is
                    // opened.
                    final Field idfield = R.string.class.getField(urlname);
                    final int urlid = idfield.getInt(null);
                    url = getResources().getString(urlid);
                }
                if (null != url) {
                    // Launch view.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    // Marks that this activity launched another. onUserLeaveHint reads and resets
                    // the mark.
                    Util.startedactivity.trip();
                }
            }
        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    private void _closetalk() {
        // Exceptions from the talker are logged here, so they do not propagate out of action().
        try {
            this.talker.close(this);
        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    private void _opentalk() {
        try {
            this.talker.open(this);
        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    private void _resettalk() {
        _closetalk();

        // Closes now and reopens 2000 ms later on the handler's thread. The Runnable is kept in
        // opentalk so onPause can cancel a reopen that has not run. A second reset within 2 s
        // posts a new Runnable and overwrites the field.
        this.handler.postDelayed(opentalk = new Runnable() {
            @Override
            public void run() {
                _opentalk();
            }
        }, 2000L);
    }

    private void _download() {
        // Connectivity is checked at the moment of the action. Without it, the internet alert is
        // shown directly by id, and the controller's alert id is left untouched.
        if (CSSController.isInternetAvailable()) {
            this.download.show(this);
        } else {
            AlertManager.show(this, AlertManager.ALERT_INTERNET); // no_connection
        }
    }

    private void _downloadfv() {
        // Same connectivity gate as _download, applied to the first-visit popup.
        if (CSSController.isInternetAvailable()) {
            this.downloadfv.show(this);
        } else {
            AlertManager.show(this, AlertManager.ALERT_INTERNET); // no_connection
        }
    }

    private void _tickerWebview() {
        // show and close act on one reused popup instance, so close reaches the popup that show
        // opened.
        this.tickerweb.show(this);
    }

    private void _closetickerWebview() {
        this.tickerweb.close();
    }

    private void _tickerbrowser() {
        // Opens the controller's ticker URL as given, with no scheme check, and trips
        // startedactivity as _browser does.
        final String url = this.controller.queryCerebroTickerURL();

        // Launch view.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        Util.startedactivity.trip();
    }

    private void _tickerfilters() {
        // Present the ticker filters dialog.
        this.tickerfilters.show(this);
    }

    private void _adjustticker(
            final boolean expand)
    {
        // The target height is the full screen height when expanding, or the ticker_bg_height
        // dimension truncated to int when contracting. The ticker frame's layout params must be
        // RelativeLayout.LayoutParams for the cast.
        final View ticker = findViewById(R.id.tickerframe);
        RelativeLayout.LayoutParams tickerparams = (RelativeLayout.LayoutParams) ticker.getLayoutParams();

        // Expanded and collapsed heights.
        final int height = (int) (expand ? Device.getScreenHeight(this) : this.getResources().getDimension(R.dimen.ticker_bg_height));

        // No animation starts when the current height already equals the target; for example, a
        // second expand while expanded does nothing and logs nothing.
        if (height != tickerparams.height) {
            final TickerDrawerAnimation anim = new TickerDrawerAnimation(tickerparams.height, height, ticker);
            ticker.startAnimation(anim);

            // Pull up ticker.
            if (expand) {
                // Only expansions that actually change the height reach analytics, with the fixed
                // label shown.
                GoogleAnalyticsManager.logCerebro("TE");
            }
        }
    }

    /**
     * <p>State resetter.</p>
     */
    @SuppressWarnings("unchecked")
    private void reset() {
        // The ConsoleState snapshot is taken before any setContent call, so its fields hold the
        // assignments from before the reset. On large screens the saved slots are restored, except
        // that CFPick in tier 1 is replaced. On other screens the tiers and options are forced to
        // fixed defaults, and only the panel survives. _content then turns the controller's
        // assignments into fragments.
        try {
            // Record the current state.
            final ConsoleState state = new ConsoleState(this.controller);

            // Fundamental views
            final Class<Content> customize = (Class<Content>) Class.forName(CFCustomize.class.getName());
            final Class<Content> empty = (Class<Content>) Class.forName(CFEmpty.class.getName());
            final Class<Content> pick = (Class<Content>) Class.forName(CFPick.class.getName());
            final Class<Content> mutant = (Class<Content>) Class.forName(CFMutantManifest.class.getName());

            if (Configuration.isLargeScreen()) {
                // Rectification for large screen containing pick.
                if (pick.equals(state.contentstier1content)) {
                    // Tier 1 becomes CFCustomize, or CFMutantManifest in archive console mode, and
                    // tier 2 is cleared to CFEmpty.
                    DBG.msg("********** WARNING: RECTIFYING LARGE SCREEN CONTAINS PICK **********");

                    if (controller.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE) {
                        controller.setContent("contentstier1", customize);
                    } else {
                        controller.setContent("contentstier1", mutant);
                    }
                    controller.setContent("contentstier2", empty);
                } else {
                    controller.setContent("contentstier1", state.contentstier1content);
                    controller.setContent("contentstier2", state.contentstier2content);
                }
                // Options.
                controller.setContent("options", state.options);
                // Panel.
                controller.setContent("panel", state.panel);


                // Reset visibility of both contentstier frames so that the frames themselves can align properly.
                findViewById(R.id.contentstier1parent).setVisibility(View.VISIBLE);
                findViewById(R.id.contentstier2parent).setVisibility(View.VISIBLE);
            } else {
                // Pick or mutant manifest in contentstier1.
                if (controller.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE) {
                    // Tier 1 is CFPick, or CFMutantManifest in archive console mode, whatever it
                    // held before.
                    controller.setContent("contentstier1", pick);
                } else {
                    controller.setContent("contentstier1", mutant);
                }
                // Empty contentstier2
                controller.setContent("contentstier2", empty);
                // Empty options.
                controller.setContent("options", empty);
                // Panel.
                controller.setContent("panel", state.panel);
                // Set mode.
                controller.setMode(CSS.MODE_CONTENTS);

                // Both tier parents are GONE on small and medium screens, whatever the tier
                // classes are.
                findViewById(R.id.contentstier1parent).setVisibility(View.GONE);
                findViewById(R.id.contentstier2parent).setVisibility(View.GONE);
            }

            // Trigger action.
            _content();
        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    private void contents(
            final Class<Content> content1,
            final Class<Content> content2,
            final Class<Content> options)
    {
        // Each non-null slot is replaced only when its current fragment has a different class, and
        // the slot's button text is updated only on an actual replace. Commits are executed at
        // once so that adjust sees the new fragments. newInstance needs a public no-argument
        // constructor. An exception in any slot is logged and skips the later slots and adjust.
        try {
            // Get the fragment manager.
            final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

            // Contents.
            if (null != content1) {
                boolean wasalreadythere = false;
                // If the fragment is already the same type as content don't bother replacing it.
                final Fragment currentfragment = fm.findFragmentById(R.id.contentstier1fragment);

                if (null != currentfragment) {
                    if (currentfragment.getClass().equals(content1)) {
                        wasalreadythere = true;
                    }
                }

                if (!wasalreadythere) {
                    android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.contentstier1fragment, content1.newInstance());
                    ft.disallowAddToBackStack();
                    ft.commit();
                    // Set content button text.
                    Consolation.setContentButtonText(this, Consolation.contentstier1contentbutton, content1);
                }
            }

            // Contents.
            if (null != content2) {
                final boolean wasalreadythere;
                // If the fragment is already the same type as content don't bother replacing it.
                final Fragment currentfragment = fm.findFragmentById(R.id.contentstier2fragment);

                if (null != currentfragment) {
                    if (currentfragment.getClass().equals(content2)) {
                        wasalreadythere = true;
                    } else {
                        wasalreadythere = false;
                    }
                } else {
                    wasalreadythere = false;
                }

                if (!wasalreadythere) {
                    android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.contentstier2fragment, content2.newInstance());
                    ft.disallowAddToBackStack();
                    ft.commit();
                    // Set content button text.
                    Consolation.setContentButtonText(this, Consolation.contentstier2contentbutton, content2);
                }
            }

            // Options.
            if (null != options) {
                final boolean wasalreadythere;
                // If the fragment is already the same type as content don't bother replacing it.
                final Fragment currentfragment = fm.findFragmentById(R.id.optionsfragment);

                if (null != currentfragment) {
                    if (currentfragment.getClass().equals(options)) {
                        wasalreadythere = true;
                    } else {
                        wasalreadythere = false;
                    }
                } else {
                    wasalreadythere = false;
                }

                if (!wasalreadythere) {
                    android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.optionsfragment, options.newInstance());
                    ft.disallowAddToBackStack();
                    ft.commit();
                    // Set content button text.
                    Consolation.setContentButtonText(this, Consolation.optionsheaderbutton, options);
                }
            }

            // Force resolution.
            fm.executePendingTransactions();

            // Adjust contentstier heights for empty content.
            adjust();
        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    /**
     * Sets the tier frames' LinearLayout weights from which tiers hold CFEmpty. Tier 2 filled
     * gives 0.5 and 0.5. Tier 2 empty gives 1.0 and 0.0, whatever tier 1 holds. Tier 1 empty with
     * tier 2 filled gives 0.0 and 1.0. Both tier fragments must exist; a missing one throws on
     * getClass, and the weights stay as they were.
     */
    private void adjust() {
        try {
            final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

            // Force resolution.
            fm.executePendingTransactions();

            final Fragment currentfragment1 = fm.findFragmentById(R.id.contentstier1fragment);
            final Fragment currentfragment2 = fm.findFragmentById(R.id.contentstier2fragment);

            final boolean contentstier1empty = currentfragment1.getClass().equals(CFEmpty.class);
            final boolean contentstier2empty = currentfragment2.getClass().equals(CFEmpty.class);

            final FrameLayout contentstier1frame = (FrameLayout) this.findViewById(R.id.contentstier1frame);
            final FrameLayout contentstier2frame = (FrameLayout) this.findViewById(R.id.contentstier2frame);

            final LinearLayout.LayoutParams contentstier1layoutparams = (LinearLayout.LayoutParams) contentstier1frame.getLayoutParams();
            final LinearLayout.LayoutParams contentstier2layoutparams = (LinearLayout.LayoutParams) contentstier2frame.getLayoutParams();

            // Assign new weights.
            contentstier1layoutparams.weight = !contentstier2empty ? 0.5f : 1.0f;
            contentstier2layoutparams.weight = !contentstier2empty ? 0.5f : 0.0f;

            // Account for Tier1 empty/Tier2 not empty
            if (contentstier1empty && !contentstier2empty) {
                contentstier1layoutparams.weight = 0.0f;
                contentstier2layoutparams.weight = 1.0f;
            }

            // Setting the params again, even on the same objects, makes each frame request a
            // layout with the new weights.
            contentstier1frame.setLayoutParams(contentstier1layoutparams);
            contentstier2frame.setLayoutParams(contentstier2layoutparams);
        } catch (Exception x) {
            DBG.msg(x);
        }
    }

    /**
     * Returns true only when a fragment of the same class already filled the panel and was kept.
     * It returns false after a replace, for a null class, or when an exception occurs before the
     * class comparison.
     */
    private boolean panel(
            final Class<Content> content)
    {
        boolean wasalreadythere = false;

        try {
            // Get the fragment manager.
            final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

            // Panel.
            if (null != content) {
                // If the fragment is already the same type as content don't bother replacing it.
                final Fragment currentfragment = fm.findFragmentById(R.id.panelfragment);

                if (null != currentfragment) {
                    if (currentfragment.getClass().equals(content)) {
                        wasalreadythere = true;
                    } else {
                        wasalreadythere = false;
                    }
                } else {
                    wasalreadythere = false;
                }

                if (!wasalreadythere) {
                    android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.panelfragment, content.newInstance());
                    ft.disallowAddToBackStack();
                    ft.commit();
                }
            }

            // Force resolution.
            fm.executePendingTransactions();
        } catch (Exception x) {
            DBG.msg(x);
        }

        return wasalreadythere;
    }

    /**
     * Turns the ticker off first; only the CFHome branch turns it back on, and only when the
     * internet is reachable. Each branch is chosen by exact class equality with the panel class,
     * so a subclass of a listed panel falls to the final branch.
     */
    private void scenarioformediumandsmallscreen(
            final Class<Content> panelcontent)
    {
        // Disable the ticker.
        Configuration.ticker(this, false);

        // Home panel.
        if (CFHome.class.equals(panelcontent)) {
            Consolation.hideall();

            // Configure widgets.
            final int mode = this.controller.queryMode();
            // Contents mode expands left, and expansion mode expands left and resets the cpo
            // scroll; options mode moves nothing. The mode then becomes MODE_EXPANSION, and the
            // event is reset to 0.
            switch (mode) {
                case CSS.MODE_CONTENTS:
                    Configuration.expand(this, Configuration.EXPAND_LEFT);
                    break;
                case CSS.MODE_EXPANSION:
                    Configuration.expand(this, Configuration.EXPAND_LEFT);
                    final View cpo = findViewById(R.id.cpo);
                    cpo.scrollTo(0, 0);
                    break;
                default:
                    break;
            }

            Configuration.ticker(this, CSSController.isInternetAvailable());
            this.controller.setMode(CSS.MODE_EXPANSION);
            this.controller.setEvent(0);
        } else if (CFArchives.class.equals(panelcontent)) {
            // Archives hide the chrome and the contents header, then contract into MODE_CONTENTS
            // with focus on contents.
            Consolation.hideall();
            // Hide the contents left button
            Consolation.gone(Consolation.contentsheader);
            // Contract the screen.
            Configuration.contract(this);
            // Configure widgets.
            this.controller.setMode(CSS.MODE_CONTENTS);
            this.controller.requestFocusContents();
            // Reset
            this.controller.setEvent(0);
        } else if (CFWof.class.equals(panelcontent)) {
            Consolation.setBackground(this, R.drawable.ss_bg);

            // Outside archive console mode, CFWof shows contents only. In archive console mode the
            // same contract and focus run first, then hideall, and only the home, manifest track
            // and tier 1 content buttons return, with contentsmscontentbutton labelled from tier
            // 1.
            if (controller.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE) {
                Consolation.hideall();
                // Hide the contents left button
                Consolation.gone(Consolation.contentsheader);
                // Contract the screen.
                Configuration.contract(this);
                // Configure widgets.
                this.controller.setMode(CSS.MODE_CONTENTS);
                this.controller.requestFocusContents();
            } else {
                Consolation.gone(Consolation.contentsheader);
                // Contract the screen.
                Configuration.contract(this);
                // Configure widgets.
                this.controller.setMode(CSS.MODE_CONTENTS);
                this.controller.requestFocusContents();
                Consolation.hideall();
                // Show home button.
                Consolation.visible(Consolation.contentshomebutton);
                // Show manifest and track button.
                Consolation.visible(Consolation.manifesttrackbutton);
                // Show content button.
                Consolation.visible(Consolation.contentstier1contentbutton);
                // Hide back, reveal and options reveal buttons.
                Consolation.gone(Consolation.contentsbackbutton);
                Consolation.gone(Consolation.contentsrevealbutton);
                Consolation.gone(Consolation.optionsrevealbutton);
                // Set the content button text, need a little something different for WoF.
                Consolation.setContentButtonText(this, (Button) findViewById(R.id.contentsmscontentbutton), controller.queryContent("contentstier1"));
            }
        } else if (CFFullScreenFeature.class.equals(panelcontent)) {
            // Hide the home button in favor of the back button.
            Consolation.hideall();
            Consolation.gone(Consolation.contentshomebutton);
            Consolation.visible(Consolation.contentsbackbutton);
            // Configure widgets.
            final int mode = this.controller.queryMode();
            // Every mode takes the same path here: expand left and scroll cpo to 0,0.
            switch (mode) {
                case CSS.MODE_EXPANSION:
                default:
                    Configuration.expand(this, Configuration.EXPAND_LEFT);
                    final View cpo = findViewById(R.id.cpo);
                    cpo.scrollTo(0, 0);
                    break;
            }
        } else if (CFFavorites.class.equals(panelcontent)) {
            // Reveal contents.
            _revealcontents();
            // Hide everything.
            Consolation.hideall();
            // Set the background.
            Consolation.setBackground(this, R.drawable.ss_bg);
            // Show the back button.
            Consolation.visible(Consolation.contentsbackbutton);
            // Show the content button.
            Consolation.visible(Consolation.contentstier1contentbutton);
        } else if (CFMutantTracker.class.equals(panelcontent)) {
            // Conceal contents.
            _concealcontents();
            // Hide everything.
            Consolation.hideall();
        } else {
            // Any panel not matched above hides the chrome and labels the content button with the
            // panel class. It expands left only from MODE_CONTENTS and then enters MODE_EXPANSION.
            Consolation.hideall();

            // Set the content button text.
            Consolation.setContentButtonText(this, (Button) findViewById(R.id.contentsmscontentbutton), panelcontent);

            // Configure widgets.
            final int mode = this.controller.queryMode();
            switch (mode) {
                case CSS.MODE_CONTENTS:
                    Configuration.expand(this, Configuration.EXPAND_LEFT);
                    break;
                default:
                    break;
            }
            this.controller.setMode(CSS.MODE_EXPANSION);
        }
    }

    /**
     * As in the medium and small pass, the ticker is off unless CFHome turns it back on. Panel
     * classes not matched here change nothing else. The mode switches have no default, so an
     * unlisted mode leaves the panes where they are.
     */
    private void scenarioforlargescreen(
            final Class<Content> panelcontent)
    {
        // Disable the ticker.
        Configuration.ticker(this, false);

        // Home panel.
        if (CFHome.class.equals(panelcontent)) {

            // Configure widgets.
            final int mode = this.controller.queryMode();
            // From MODE_OPTIONS, the options side is expanded right, and then _concealcontents
            // expands left, sets MODE_EXPANSION and shows the reveal buttons. The hideall at the
            // end of this branch runs after that.
            switch (mode) {
                case CSS.MODE_CONTENTS:
                    Configuration.expand(this, Configuration.EXPAND_LEFT);
                    break;
                case CSS.MODE_EXPANSION:
                    Configuration.expand(this, Configuration.EXPAND_LEFT);
                    break;
                case CSS.MODE_OPTIONS:
                    Configuration.expand(this, Configuration.EXPAND_RIGHT);
                    _concealcontents();
                    break;
            }

            final View cpo = findViewById(R.id.cpo);
            cpo.scrollTo(0, 0);

            Configuration.ticker(this, CSSController.isInternetAvailable());

            this.controller.setMode(CSS.MODE_EXPANSION);
            this.controller.setEvent(0);

            Consolation.hideall();
        } else if (CFArchives.class.equals(panelcontent)) {
            Consolation.showall();

            final String group = this.controller.queryArchiveGroup();
            // The home button shows only for the group "000". Any other value, null included,
            // shows the back button.
            if ("000".equals(group)) {
                Consolation.gone(Consolation.contentsbackbutton);
                Consolation.visible(Consolation.contentshomebutton);
            } else {
                Consolation.gone(Consolation.contentshomebutton);
                Consolation.visible(Consolation.contentsbackbutton);
            }

            // Configure widgets.
            final int mode = this.controller.queryMode();
            // Contents mode only makes the contents reveal button invisible. Options mode removes
            // the options reveal button and runs _revealoptions, which contracts, refocuses
            // options and re-shows the contents reveal button.
            switch (mode) {
                case CSS.MODE_CONTENTS:
                    Consolation.invisible(Consolation.contentsrevealbutton);
                    break;
                case CSS.MODE_EXPANSION:
                    Configuration.expand(this, Configuration.EXPAND_LEFT);
                    final View cpo = findViewById(R.id.cpo);
                    cpo.scrollTo(0, 0);
                    break;
                case CSS.MODE_OPTIONS:
                    Consolation.gone(Consolation.optionsrevealbutton);
                    _revealoptions();
                    break;
            }
            // Force layout.
            final View panelframe = findViewById(R.id.panelframe);
            panelframe.requestLayout();

            // Reset event.
            this.controller.setEvent(0);
        } else if (CFWof.class.equals(panelcontent)) {
            Consolation.showall();

            // Outside archive console mode, all chrome shows except back and manifest track. In
            // archive console mode, contents are revealed, then hideall runs, and only home,
            // manifest track and the tier 1 content button return.
            if (controller.queryConsoleMode() != CSS.CONSOLE_MODE_ARCHIVE) {
                // Hide back and manifest track buttons.
                Consolation.gone(Consolation.contentsbackbutton);
                Consolation.gone(Consolation.manifesttrackbutton);
            } else {
                // Reveal contents.
                _revealcontents();
                // Hide all.
                Consolation.hideall();
                // Show home button.
                Consolation.visible(Consolation.contentshomebutton);
                // Show manifest and track button.
                Consolation.visible(Consolation.manifesttrackbutton);
                // Show content button.
                Consolation.visible(Consolation.contentstier1contentbutton);
                // Hide back, reveal and options reveal buttons.
                Consolation.gone(Consolation.contentsbackbutton);
                Consolation.gone(Consolation.contentsrevealbutton);
                Consolation.gone(Consolation.optionsrevealbutton);
            }

            // Configure widgets.
            final int mode = this.controller.queryMode();
            // Runs after the branch above, so MODE_OPTIONS can re-show buttons that branch hid;
            // the background is set last.
            switch (mode) {
                case CSS.MODE_CONTENTS:
                    Consolation.invisible(Consolation.contentsrevealbutton);
                    break;
                case CSS.MODE_EXPANSION:
                    Configuration.expand(this, Configuration.EXPAND_LEFT);
                    final View cpo = findViewById(R.id.cpo);
                    cpo.scrollTo(0, 0);
                    break;
                case CSS.MODE_OPTIONS:
                    Consolation.gone(Consolation.optionsrevealbutton);
                    _revealoptions();
                    break;
            }

            // Force layout.
            final View panelframe = findViewById(R.id.panelframe);
            panelframe.requestLayout();

            // Reset event.
            this.controller.setEvent(0);

            // Set background image.
            Consolation.setBackground(this, R.drawable.ss_bg);

        } else if (CFFullScreenFeature.class.equals(panelcontent)) {
            // A full screen feature swaps home for back. Only MODE_EXPANSION moves the panes,
            // expanding left and resetting the scroll.
            Consolation.hideall();

            Consolation.gone(Consolation.contentshomebutton);
            Consolation.visible(Consolation.contentsbackbutton);

            // Configure widgets.
            final int mode = this.controller.queryMode();
            switch (mode) {
                case CSS.MODE_EXPANSION:
                    Configuration.expand(this, Configuration.EXPAND_LEFT);
                    final View cpo = findViewById(R.id.cpo);
                    cpo.scrollTo(0, 0);
                    break;
            }

            // Force layout.
            final View panelframe = findViewById(R.id.panelframe);
            panelframe.requestLayout();
        } else if (CFFavorites.class.equals(panelcontent)) {
            // Reveal contents.
            _revealcontents();
            // Hide everything.
            Consolation.hideall();
            // Set the background.
            Consolation.setBackground(this, R.drawable.ss_bg);
            // Show the back button.
            Consolation.visible(Consolation.contentsbackbutton);
            // Show the content button.
            Consolation.visible(Consolation.contentstier1contentbutton);
        } else if (CFMutantTracker.class.equals(panelcontent)) {
            // Conceal contents.
            _concealcontents();
            // Hide everything.
            Consolation.hideall();
        }
    }
}
