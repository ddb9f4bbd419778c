/*
 * Shows one archive group as a tree of Nodes parsed from an XML resource and handles taps on them.
 * open parses the group and marks the layout as needing adjustment. onDraw fits the tree to the
 * view once per open or layout change, then draws the tree, any popup and an optional debug grid.
 * A touch down picks the node under the finger and a touch up clicks it, which navigates through
 * CSSController or opens an event popup. The alive flag gates touch handling; navigation and close
 * clear it.
 */
package fox.android.css.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import fox.android.css.CSSController;
import fox.android.css.Configuration;
import fox.android.css.Device;
import fox.android.css.R;

import jargon.android.x.DBG;
import jargon.android.x.Util;

import java.lang.reflect.Field;
import java.util.Stack;

public class GroupGraphView extends View implements IArchiveGroupView
{

    /*
     * Archive group view that renders a graph of nodes parsed from an XML
     * resource. Touching a node opens its target group, its event, or a popup
     * listing its events.
     */

    private final ArchiveContent archivecontent;
    /**
     * Width and height of the coordinate space the XML positions use, read from the domain tag.
     */
    private final Domain domain;
    private final Paint paint;
    /**
     * True between open and close. It is cleared as soon as a navigation is requested, so later
     * touches are ignored.
     */
    private boolean alive;
    private Popup popup;

    private Node root;


    /**
     * The node under the finger at touch down, or null. A click acts on this node, wherever the
     * finger lifts.
     */
    private Node drag;
    private boolean dragging;
    /**
     * Time after which a move may become a drag, set to down time plus 250 ms.
     */
    private long draginterval;
    private boolean allowdragging;

    /**
     * Set by open and by a changed layout, and cleared by onDraw after at most one adjust pass.
     */
    private boolean needsadjustment;

    public GroupGraphView(Context context)
    {
        super(context);

        archivecontent = new ArchiveContent();
        domain = new Domain();
        paint = new Paint();

        drag = null;
        dragging = false;
        allowdragging = false;
    }

    @Override
    public void open(Context context, int xmlid, String groupid)
    {
    
        DBG.msg("GraphView.open " + archivecontent.scalefactor);

        // Parsing runs before alive is set, so touches are ignored until the tree exists.
        parse(context, xmlid, groupid);

        needsadjustment = true;
        alive = true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Changes are ORed in, so a pending adjustment from open is not cleared by an unchanged
        // layout.
        if (!needsadjustment)
            needsadjustment = changed;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When not alive, touches are still consumed but do nothing.
        if (alive)
        {
            int mx = (int) event.getX();
            int my = (int) event.getY();

            Event nodeevent;
            // ACTION_MASK strips the pointer index bits, so multi-touch actions match too.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {

                case MotionEvent.ACTION_DOWN:
                {

                    // With a popup open, a down goes only to the popup: an event hit navigates,
                    // the popup closes either way, and no node is picked.
                    if (popup != null)
                    {
                        nodeevent = popup.hit(mx, my);
                        if (nodeevent != null)
                            popupevent(nodeevent);
                        removepopup();
                    }
                    else
                    {
                        drag = hit(root, mx, my);
                        dragging = false;
                        // Example: with a down at time t, moves before t + 250 ms never start a
                        // drag.
                        draginterval = System.currentTimeMillis() + 250;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                {

                    // Any drag turns the gesture into a move rather than a click.
                    if (!dragging && drag != null)
                    {
                        click(drag);
                    }

                    drag = null;
                    dragging = false;

                    break;
                }

                case MotionEvent.ACTION_MOVE:

                    // A drag starts only when allowdragging is true, a node was picked and the 250
                    // ms have passed.
                    if (allowdragging && drag != null && System.currentTimeMillis() > draginterval)
                    {
                        dragging = true;
                        drag.moveto(mx, my);
                    }

                    break;

            }/* switch */

            // Redraws after each handled touch so drags, popups and their removal show at once.
            invalidate();
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas)
    {

        canvas.save();
        
        /*
         * Initial adjustment after parsing is complete.
         */

        if (needsadjustment)
        {

            // The flag is cleared even when the XML did not ask for adjust, so the check runs once
            // per open or layout change.
            if (archivecontent.adjust)
                adjust(canvas);

            needsadjustment = false;

        }
        
        if (root != null)
        {
            // The connections setting is reset before each render pass of the tree.
            archivecontent.connections = false;
            root.render(canvas, paint, archivecontent);
        }
        
        if (popup != null)
            popup.render(canvas, paint);
        
        // The debug grid is drawn last, over the nodes and the popup.
        if (archivecontent.debug)
            graph(canvas);
            
        canvas.restore();
    }

    /*
     * (non-Javadoc)
     * @see fox.android.css.view.IArchiveGroupView#close()
     */
    @Override
    public void close()
    {
        // Touch handling stops first, so no tap reaches nodes being disposed.
        alive = false;

        removepopup();
        // Nodes are disposed parent first, then each subtree.
        dispose(root);

        DBG.msg("XGraphView.close");
    }

    private void parse(Context context, int xmlid, String groupid)
    {

        XmlResourceParser xml = null;
        try
        {

            xml = context.getResources().getXml(xmlid);

            // A local holder for parser state: the stack of open nodes in the requested group, the
            // current group id and the node that receives event tags.
            class Parcel
            {
                final Stack<Node> nodes = new Stack<Node>();
                String currentgroupid = null;
                Node currentnode = null;
            }

            Parcel parcel = new Parcel();

            int event = xml.next();

            while (event != XmlResourceParser.END_DOCUMENT)
            {

                // getName is null for text events; the equals calls below are made on literals, so
                // null simply matches nothing.
                String name = xml.getName();

                switch (event)
                {

                    case XmlResourceParser.START_TAG:
                    {

                        if ("archive_content".equals(name))
                        {

                            archivecontent.adjust = Util.affirmative(xml.getAttributeValue(null, "adjust"));
                            archivecontent.useanchors = Util.affirmative(xml.getAttributeValue(null, "useanchors"));
                            archivecontent.debug = Util.affirmative(xml.getAttributeValue(null, "debug"));
                        }
                        else if ("domain".equals(name))
                        {

                            // A missing or non-numeric w or h throws, which ends the parse in the
                            // catch below.
                            domain.w = Integer.parseInt(xml.getAttributeValue(null, "w"));
                            domain.h = Integer.parseInt(xml.getAttributeValue(null, "h"));
                            // The scale is computed when the domain is read, so domain must
                            // precede any node tag for nodes to get it; earlier nodes use the
                            // scale as it stood.
                            archivecontent.scalefactor = getScaleFactor();
                        }
                        else if ("group".equals(name))
                        {
                            // A group without an id gets the string "null" through concatenation.
                            parcel.currentgroupid = "" + xml.getAttributeValue(null, "id");
                        }
                        else if ("node".equals(name))
                        {
                        
                            // Nodes outside the requested group are skipped and do not touch the
                            // stack.
                            if (groupid.equals(parcel.currentgroupid))
                            {

                                if (parcel.nodes.isEmpty())
                                {
                                    // top-level node
                                    Node node = new Node(context, xml, null, archivecontent.scalefactor);
                                    // Only the first top-level node becomes root. A later
                                    // top-level node in the group is still parsed and stacked, but
                                    // is not reachable from root.
                                    if (root == null)
                                        root = node;
                                    parcel.currentnode = node;
                                    parcel.nodes.push(node);
                                }
                                else
                                {
                                    // child of the enclosing node
                                    Node parent = parcel.nodes.peek();
                                    Node node = new Node(context, xml, parent, archivecontent.scalefactor);
                                    parent.nodes.add(node);
                                    parcel.currentnode = node;
                                    parcel.nodes.push(node);
                                }

                            }
                        }
                        else if ("event".equals(name) && groupid.equals(parcel.currentgroupid)
                                && parcel.currentnode != null)
                        {
                        
                            Event nodeevent = new Event();
                            // A missing id becomes the string "null".
                            nodeevent.id = "" + xml.getAttributeValue(null, "id");
    
                            String labelname = "" + xml.getAttributeValue(null, "label");
                            
                            int labelid = 0;
                            try
                            {
                                /*
                                 * Look up the string resource id by name via reflection.
                                 */
                                if (labelname.length() > 0)
                                {
                                    // Example: label="title" reads the public static int
                                    // R.string.title, giving its resource id.
                                    Field field = R.string.class.getField(labelname);
                                    labelid = field.getInt(null);    
                                }
                            }
                            catch (Exception e)
                            {
                                DBG.msg("error getting string for " + labelname);
                                DBG.msg(e);
                            }
                            
                            // Zero means an empty name or a failed lookup, which gives an empty
                            // label.
                            if (labelid > 0)
                                nodeevent.label = getResources().getString(labelid);
                            else
                                nodeevent.label = "";
                            
                            parcel.currentnode.events.add(nodeevent);
                        }

                        break /* start tag */;
                    }

                    case XmlResourceParser.END_TAG:

                        if ("group".equals(name))
                        {

                            // Leaving the group clears the id, so nodes and events after it are
                            // ignored.
                            parcel.currentgroupid = null;
                        }
                        else if ("node".equals(name) && groupid.equals(parcel.currentgroupid))
                        {

                            // The closed node leaves the stack; its parent takes later events.
                            if (!parcel.nodes.isEmpty())
                                parcel.nodes.pop();
                            parcel.currentnode = parcel.nodes.isEmpty() ? null : parcel.nodes.peek();
                            
                        }
                        
                        break /* end tag */;

                }/* switch */

                event = xml.next();

            }/* while */
        }
        catch (Exception x)
        {
            // Any failure ends parsing early; nodes built so far stay in the tree.
            DBG.msg(x);
        }
        finally
        {
            if (xml != null)
                xml.close();
        }

    }

    /**
     * Scales domain coordinates to view pixels. Example: a 1000x600 domain in a 2000x900 view
     * gives fx 2.0 and fy 1.5, starting from origin 0,0.
     */
    private void adjust(Canvas canvas)
    {

        if (canvas != null && root != null)
        {

            try
            {

                int vw = getWidth();
                int vh = getHeight();
                int dw = domain.w;
                int dh = domain.h;

                float fx = (float) vw / dw;
                float fy = (float) vh / dh;

                root.adjust(getContext(), 0, 0, fx, fy, vw, vh);

            }
            catch (Exception x)
            {
                DBG.msg(x);
            }

        }

    }

    private void graph(Canvas canvas)
    {

        int cw = getWidth();
        int ch = getHeight();

        // Vertical lines every 10 px; every tenth one (x = 0, 100, 200 and so on) uses the
        // stronger color.
        for (int x = 0; x < cw; x += 10)
        {

            boolean century = x % 100 == 0;
            paint.setColor(century ? 0x8800aaaa : 0x22888888);

            canvas.drawLine(x, 0, x, ch, paint);
        }

        for (int y = 0; y < ch; y += 10)
        {

            boolean century = y % 100 == 0;
            paint.setColor(century ? 0x8800aaaa : 0x22888888);

            canvas.drawLine(0, y, cw, y, paint);
        }

        paint.setColor(0xffffffff);
        paint.setTextSize(10);
        // Each 100 px grid crossing is labeled with its coordinates, such as "200,100".
        for (int x = 0; x < cw; x += 100)
            for (int y = 0; y < ch; y += 100)
                canvas.drawText("" + x + "," + y, x, y, paint);

        // The shared paint is left white for the next render pass.
        paint.setColor(0xffffffff);
    }

    private void removepopup()
    {
        if (popup != null)
        {
            // The popup is discarded before the reference is dropped.
            popup.discard();
            popup = null;
        }
    }

    private void click(Node node)
    {
        if (node == null)
            removepopup();
        else
        {
            // Only one popup exists at a time.
            if (popup != null)
                removepopup();

            // Precedence is target group, then single event, then an event popup, and finally
            // going back. alive is cleared before each navigation so no second tap fires.
            if (node.to != null)
            {
                alive = false;
                CSSController.instance.requestArchiveGroup(node.to);
            }
            else if (node.event != null)
            {
                alive = false;
                CSSController.instance.requestArchiveEvent(node.event);

            }
            else if (!node.events.isEmpty())
            {
                /*
                 * show the node's events in a popup
                 */
                popup = new Popup(getContext(), node);
            }
            else
            {
                /*
                 * inexplicably, this node has no behavior
                 */
                CSSController.instance.requestBack();
            }
        }
    }

    private void popupevent(Event event)
    {
        if (event != null)
        {
            // Navigation turns off touch handling, as in click.
            alive = false;
            CSSController.instance.requestArchiveEvent(event.id);
        }
        else
        {
            removepopup();
        }
    }

    /**
     * Preorder depth-first search: a node is tested before its children and the first hit wins, so
     * a parent whose area covers a child takes the touch.
     */
    private Node hit(Node node, int hx, int hy)
    {
        if (node == null)
            node = null;
        else if (node.hit(hx, hy))
            node = node;
        else
        {
            Node h;
            for (Node nn : node.nodes)
                if ((h = hit(nn, hx, hy)) != null)
                    return h;
            node = null;
        }
        return node;
    }

    private void dispose(Node n)
    {
        if (n != null)
        {
            n.dispose();
            for (Node nn : n.nodes)
                dispose(nn);
        }
    }

    /**
     * For LARGE, MEDIUM and SMALL screens, the scale is the mean of the width and height ratios
     * from screen to domain; other sizes and errors give 1.0.
     */
    private float getScaleFactor()
    {
        float scalefactor = 1.0f;
        try
        {
            switch (Configuration.getScreenSize())
            {
                case Configuration.LARGE:
                case Configuration.MEDIUM:
                case Configuration.SMALL:
                {

                    // getContext is cast to Activity, so the view must be created with an Activity
                    // context; otherwise the catch keeps 1.0.
                    int vw = Device.getScreenWidth((Activity) getContext());
                    int vh = Device.getScreenHeight((Activity) getContext());

                    float sx = (float) vw / (float) domain.w;
                    float sy = (float) vh / (float) domain.h;

                    // Example: a 1280x800 screen over a 1024x768 domain gives sx 1.25 and sy about
                    // 1.0417, so the scale is about 1.1458.
                    scalefactor = (sx + sy) / 2f;

                    break;
                }

                default:
                    break;
            }
        }
        catch (Exception x)
        {
            DBG.msg(x);
        }
        
        return scalefactor;
    }

}
