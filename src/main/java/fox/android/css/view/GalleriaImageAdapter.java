/*
 * A ViewPager adapter whose pages are WebViews, each showing one image file on black through a
 * small generated HTML page. Files are appended with add and dropped with clear. The pager creates
 * and removes pages through instantiateItem and destroyItem, and each page object is the WebView
 * itself.
 */
package fox.android.css.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jargon.android.x.DBG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class GalleriaImageAdapter extends PagerAdapter {
    
    private final List<File> files;
    /**
     * pre and post wrap the image file name. Absolute positioning with margin auto centers the
     * image in the page.
     */
    private final String pre;
    private final String post;
    
    GalleriaImageAdapter() {
        files = new ArrayList<File>(100);
        pre = "<html><head></head><body bgcolor=\"#000000\"><div >" + "<img style=\"position: absolute; "
                + "top: 0; bottom:0; left: 0; right:0; margin: auto;\" src=\"";
        post = "\" border=\"0px\"/>" + "</div></body></html>";
    }
    
    @Override
    public int getCount() {
        return files.size();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WebView webview = null;
        try {
            webview = new WebView(container.getContext());
            webview.setBackgroundColor(0xff000000);
            webview.setVerticalScrollBarEnabled(false);
            webview.setHorizontalScrollBarEnabled(false);

            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setSupportZoom(true);

            File file = files.get(position);
            // add rejects null, so a listed file is never null here.
            if (file != null) {
                
                String html = "";
                html += pre;
                html = html + file.getName();
                html += post;
                // The base URL is the file's own folder, so its name resolves there.
                webview.loadDataWithBaseURL("file://" + file.getParent() + "/", html, "text/html",
                        "utf-8", null);
            }
            container.addView(webview);
        }
        catch (Exception e) {
            DBG.msg(e);
        }
        return webview;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the WebView, so identity is the match.
        return view == object;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // object is the WebView created in instantiateItem.
            container.removeView((View) object);
        }
        catch (Exception x) {
            DBG.msg(x);
        }
    }
    
    void add(File file) {
        // Null files are skipped, so getCount counts only real files.
        if (file != null) {
            files.add(file);
        }
    }
    
    void clear() {
        files.clear();
    }
}
