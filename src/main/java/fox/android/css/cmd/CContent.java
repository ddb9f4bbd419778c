/*
 * Changes the content class shown in a named container, after applying navigation rules. invoke
 * reads the "container" and "content" arguments and loads the content class by name. It may then
 * return early, swap the requested class for another, set the console mode or log an analytics
 * event. Finally it hands the container and class to requestContent. Any exception, including an
 * unknown class name, is caught and only logged, and requestContent is then not called.
 */
package fox.android.css.cmd;

import fox.android.css.CFArchives;
import fox.android.css.CFCustomize;
import fox.android.css.CFEmpty;
import fox.android.css.CFMutantManifest;
import fox.android.css.CFMutantProfile;
import fox.android.css.CFMutantTracker;
import fox.android.css.CFOptionsFilters;
import fox.android.css.CFOptionsMain;
import fox.android.css.CFOptionsManualSync;
import fox.android.css.CFOptionsSocial;
import fox.android.css.CSS;
import fox.android.css.CSSController;
import fox.android.css.Content;
import fox.android.css.GoogleAnalyticsManager;
import fox.android.css.models.CSSEventManager;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;
import jargon.android.x.DBG;

public class CContent implements Command {
	@SuppressWarnings("unchecked")
	@Override
	public void invoke(Circumstance circumstance) {
		try {
			String container = circumstance.arguments.getArgument("container");
			Class<Content> content = (Class<Content>) Class.forName(circumstance.arguments.getArgument("content"));
			// Filter and social option screens open only while the container currently shows
			// CFOptionsMain; otherwise the request is dropped.
			if ((CFOptionsFilters.class.equals(content) || CFOptionsSocial.class.equals(content) || CFOptionsSocial.class.equals(content)) && !CFOptionsMain.class.equals(CSSController.instance.queryContent(container))) {
				return;
			}
			
			// This is true when the requested class is CFArchives or a supertype of it. Archive
			// console mode is set even if a later check returns early.
			if (content.isAssignableFrom(CFArchives.class)) {
				CSSController.instance.requestConsoleMode(CSS.CONSOLE_MODE_ARCHIVE);
			}
			
			// Tracker requests are dropped while queryVideoPrefetch reports true.
			if (content.isAssignableFrom(CFMutantTracker.class) && CSSController.instance.queryVideoPrefetch())
				return;
			
			if (container.equals("contentstier1") || container.equals("contentstier2")) {
				// Tier changes are ignored while the panel shows CFFavorites.
				if (CSSController.instance.queryContent("panel").equals(Class.forName("fox.android.css.CFFavorites"))) { return; }

				// A customize request opens CFCustomize only when the tier shows CFEmpty, and then
				// logs czt or czb by tier. If the tier shows anything else, including customize
				// itself, the tier gets CFEmpty instead.
				if (content.isAssignableFrom(CFCustomize.class) && CSSController.instance.queryContent(container).isAssignableFrom(CFCustomize.class)) {
					content = (Class<Content>) Class.forName("fox.android.css.CFEmpty");
				} else if (content.isAssignableFrom(CFCustomize.class) && !CSSController.instance.queryContent(container).isAssignableFrom(CFEmpty.class)) {
					content = (Class<Content>) Class.forName("fox.android.css.CFEmpty");
				} else if (content.isAssignableFrom(CFCustomize.class)) {
					if (container.equals("contentstier1")) {
						GoogleAnalyticsManager.logEvent("czt");
					} else if (container.equals("contentstier2")) {
						GoogleAnalyticsManager.logEvent("czb");
					}
				}

				// These checks look at what the tier shows now, not at the requested class, and
				// they override the customize result above. For example: a tier showing
				// CFMutantProfile gets CFMutantManifest. A tier showing CFMutantManifest gets
				// CFMutantProfile when two events are current, and is left unchanged when no
				// events are current.
				if (CSSController.instance.queryContent(container).isAssignableFrom(CFMutantProfile.class)) {
					content = (Class<Content>) Class.forName(CFMutantManifest.class.getName());
				}
				
				if (CSSController.instance.queryContent(container).isAssignableFrom(CFMutantManifest.class)) {
					if (CSSEventManager.instance.getCurrentEvents().size() > 0) {
						content = (Class<Content>) Class.forName(CFMutantProfile.class.getName());
					}
					else {
						return;
					}
				}
			}
			
			// Only these three option screens log an analytics event; other classes in options log
			// nothing.
			if (container.equals("options")) {
				if (CFOptionsFilters.class.equals(content)) {
					GoogleAnalyticsManager.logEvent("sef");
				} else if (CFOptionsManualSync.class.equals(content)) {
					GoogleAnalyticsManager.logEvent("sms");
				} else if (CFOptionsSocial.class.equals(content)) {
					GoogleAnalyticsManager.logEvent("sss");
				}
			}
			
			CSSController.instance.requestContent(container, content);
		} catch (Exception x) {
			DBG.msg(x);
		}
	}
}
