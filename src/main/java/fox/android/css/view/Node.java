/*
 * Models one drawable item of a tree read from XML. The constructor pulls position, size, anchors,
 * label, colour and icon from the parser's current element and keeps the unpanned values. adjust
 * re-derives the screen position from those values for a pan and zoom, then recurses into the
 * child nodes. render draws the subtree. The position is the centre of the item, and box() turns
 * centre and half-size into the rectangle used for drawing and hit tests, so it must follow any
 * change to x, y, w or h. Rendering with the connections flag set draws only the lines for the
 * whole subtree; without it, images and labels are drawn too.
 */
package fox.android.css.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import fox.android.css.CSSApplication;
import fox.android.css.R;

import jargon.android.x.DBG;
import jargon.android.x.Util;

import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// ------------------------------------------------------------
class Node {

    /**
     * DEFAULT shares the value of CENTERED, so an element with no positioning and no parent is
     * treated as centred.
     */
    static final int POSITIONING_DEFAULT = 1;
    static final int POSITIONING_TOPLEFT = 0;
    static final int POSITIONING_CENTERED = 1;
    /**
     * Base label size before scaling; the constructor multiplies it by the scale factor and adds 4
     * at level 1.
     */
    static final int DEFAULT_TEXT_SIZE = 12;

    // ------------------------------------------------------------
    void adjust(Context context,int tx,int ty/*pan*/,float fx,float fy/*scale*/,int vw,int vh/*bounds*/) {
        // Starts from the stored constructor values on each call, so repeated pans and zooms never
        // accumulate. The pan is added before scaling and is therefore scaled too: originalx=100,
        // tx=20, fx=2 gives x=240.
        x=originalx; y=originaly;
        x+=tx;
        y+=ty;
        x=(int)(fx*x);
        y=(int)(fy*y);
        // The bounds keep the whole box at least 5 pixels inside the view: vw=480 and hw=30 clamp
        // x to 35..445. If the view is narrower than the box, the minimum is applied last and
        // wins.
        int xmin=hw+5;
        int xmax=vw-hw-5;
        int ymin=hh+5;
        int ymax=vh-hh-5;
        x=Math.min(x,xmax);
        x=Math.max(x,xmin);
        y=Math.min(y,ymax);
        y=Math.max(y,ymin);
        // Like x and y, anchors scale from their stored values, so the factor applies once.
        ax=(int)(fx*originalax);
        ay=(int)(fy*originalay);
        pax=(int)(fx*originalpax);
        pay=(int)(fy*originalpay);
        // The box must follow the new centre before hits are tested or children are drawn against
        // it.
        box();
        // Children get the same pan, scale and view bounds; their positions come from their own
        // stored values, not from this node's new position.
        for(Node n:nodes) if(n!=null) n.adjust(context,tx,ty,fx,fy,vw,vh);
    }

    // ------------------------------------------------------------
    boolean hit(int hx,int hy) {
        // Rect.contains includes the left and top edges and excludes the right and bottom ones.
        return box.contains(hx,hy);
    }

    // ------------------------------------------------------------
    void moveto(int mx,int my) {
        // Only the current position changes; the stored originals stay, so the next adjust puts
        // the node back at its derived place.
        x=mx; y=my;
        box();
    }

    // ------------------------------------------------------------
    void render(Canvas canvas,Paint paint,RenderProperties renderproperties) {
        if(canvas==null||paint==null||renderproperties==null) return;

        // connection lines
        if(connected&&renderproperties.connections&&parent!=null) {
            paint.setColor(linecolor);
            paint.setStrokeWidth(3);
            if(renderproperties.useanchors) {
                // Both line endpoints are offsets from the parent's centre.
                int x1=parent.x+pax;
                int y1=parent.y+pay;
                int x2=parent.x+ax;
                int y2=parent.y+ay;
                canvas.drawLine(x1,y1,x2,y2,paint);
            } else canvas.drawLine(parent.x,parent.y,x,y,paint);
        }

        // render children
        for(Node n : nodes) n.render(canvas,paint,renderproperties);
        // Children are drawn after this node's line and before its image, so a node's image and
        // label sit on top of the lines to its children. With connections set, every node in the
        // subtree returns here and only lines are drawn.
        if(renderproperties.connections) return; // dont draw bitmap or label

        // draw image
        if(bitmap!=null) {
            if(shadow>0) {
                // Alpha 0x44 in the paint makes the bitmap draws partly transparent until the
                // colour is reset to opaque white.
                paint.setColor(0x44000000);
                // The shared box is moved for the shadow and must be restored, since hit() and
                // later draws use it. The whole box moves, so the shadow is an offset copy.
                box.offset(shadow,shadow);
                drawBitmap(canvas,paint);
                box.offset(-shadow,-shadow);
                drawBitmap(canvas,paint);
                paint.setColor(Color.WHITE);
            }
            drawBitmap(canvas,paint);
        }

        drawLabel(canvas, paint);

        // debugging
        if(renderproperties.debug) {
            // Markers show the anchored line endpoints, the box's top-left corner and the node's
            // centre.
            if(parent!=null) {
                int x1=parent.x+pax;
                int y1=parent.y+pay;
                int x2=parent.x+ax;
                int y2=parent.y+ay;
                marker(canvas,paint,x1,y1);
                marker(canvas,paint,x2,y2);
            }
            marker(canvas,paint,box.left,box.top);
            marker(canvas,paint,x,y);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    // ------------------------------------------------------------
    private void drawBitmap(Canvas canvas,Paint paint) {
        if(canvas==null||paint==null||bitmap==null) return;
        int bw=bitmap.getWidth();
        int bh=bitmap.getHeight();
        // The whole bitmap is scaled into the box, so w and h decide the drawn size whatever the
        // bitmap's own pixel size.
        Rect src=new Rect(0,0,bw,bh);
        Rect dst=box;
        canvas.drawBitmap(bitmap,src,dst,paint);
    }

    // ------------------------------------------------------------
    private void drawLabel(Canvas canvas,Paint paint) {
        if(canvas==null||paint==null||label==null) return;
        // determine text positioning (unconnected or root implies center)
        boolean center=true;
        // Children drawn with a line to a parent get left-aligned text; root or unconnected nodes
        // get centred text.
        if(connected&&parent!=null) center=false;
        if(level==1) {}
        // text color, size, justification
        paint.setColor(Color.WHITE);
        paint.setTextSize(textsize);
        paint.setTextAlign(center?Paint.Align.CENTER:Paint.Align.LEFT);
        // font
        Typeface type=Typeface.createFromAsset(CSSApplication.instance.getAssets(),"fonts/base.ttf");
        paint.setTypeface(type);
        paint.setAntiAlias(true);
        // baseline (x)
        int tx;
        // Centred text is placed at the centre plus the label offset. Left text starts 10 pixels
        // inside the box's left edge, matching the inset renderline measures against.
        if(center) tx=x+lx;
        else tx=x-hw+10;
        // baseline (y)
        int ty=y+ly;
        // Line counts other than 1 to 3 draw nothing. A single line is lowered by half the text
        // size: textsize 18 puts its baseline at y+ly+9.
        switch(label.numlines) {
            case 1:
                int yoff=textsize>>1;
                ty+=yoff;
                renderline(canvas,paint,label.line1,tx,ty);
                break;
            // Two lines start at the label point and step down one text size each.
            case 2: {
                renderline(canvas,paint,label.line1,tx,ty);
                ty+=textsize;
                renderline(canvas,paint,label.line2,tx,ty);
            } break;
            case 3: {
                // Three lines start 10 pixels higher and step down one text size each.
                ty-=10;
                renderline(canvas,paint,label.line1,tx,ty);
                ty+=textsize;
                renderline(canvas,paint,label.line2,tx,ty);
                ty+=textsize;
                renderline(canvas,paint,label.line3,tx,ty);
            } break;
        }
    }

    // ------------------------------------------------------------
    void renderline(Canvas canvas,Paint paint,char line[],int tx,int ty) {
        if(canvas==null||paint==null||line==null) return;
        // determine text positioning (unconnected or root implies center)
        boolean center=true;
        // Repeats drawLabel's alignment choice so the width limit matches the inset used there.
        if(connected&&parent!=null) center=false;
        int i=center?0:10; // inset
        Paint scalepaint=new Paint(paint); // purely for measuring, dont be confused
        Rect bounds=new Rect();
        int end=line.length;
        // Available width leaves 10 pixels on the right plus the left inset: w=100 gives 90 when
        // centred and 80 when left-aligned.
        int maxw=w-i-10;
        // Starts one step above 1 so the first loop pass measures at full width.
        float scalex=1.025f;
        // shrink horizontally until the line fits
        do {
            scalex-=0.025f;
            scalepaint.setTextScaleX(scalex);
            scalepaint.getTextBounds(line,0,end,bounds);
        } while(bounds.width()>maxw&&scalex>MINSCALEX);
        // Each pass narrows by 0.025 until the line fits or the scale reaches about MINSCALEX; a
        // line that still does not fit is drawn at that limit anyway. The scale is reset after
        // drawing so other text drawn with the shared paint is not squeezed.
        paint.setTextScaleX(scalex);
        canvas.drawText(line,0,line.length,tx,ty,paint);
        paint.setTextScaleX(1);
    }

    // ------------------------------------------------------------
    private final float MINSCALEX=0.25f;

    // ------------------------------------------------------------
    static void marker(Canvas canvas,Paint paint,int px,int py) {
        // Draws a dot of radius 4 with its coordinates 5 pixels above it. The six black copies,
        // each offset by one pixel, outline the white text. Leaves the paint white, filled and at
        // text size 10.
        int xx=px;
        int yy=py;
        String text=xx+","+yy;
        paint.setTextSize(10);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.CYAN);
        canvas.drawCircle(xx,yy,4,paint);
        yy-=5;
        paint.setColor(Color.BLACK);
        canvas.drawText(text,xx+1,yy+1,paint);
        canvas.drawText(text,xx+0,yy+1,paint);
        canvas.drawText(text,xx+1,yy+0,paint);
        canvas.drawText(text,xx-1,yy-1,paint);
        canvas.drawText(text,xx+0,yy-1,paint);
        canvas.drawText(text,xx-1,yy+0,paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text,xx,yy,paint);
    }

    // ------------------------------------------------------------
    void box() {
        // The box spans w by h around the centre, and with odd w the extra pixel falls on the
        // right: x=100, w=41 gives left 80 and right 121.
        box.left=x-hw;
        box.right=box.left+w;
        box.top=y-hh;
        box.bottom=box.top+h;
    }

    // ------------------------------------------------------------
    void dispose() {
        // Nulling after recycle keeps a second dispose from recycling again and makes render skip
        // the image.
        if(bitmap!=null) {
            bitmap.recycle();
            bitmap=null;
        }
    }

    // ------------------------------------------------------------
    static int getAttributeINT(XmlPullParser xmlparser,String name,int defaultvalue) {
        // A missing attribute, null arguments or non-integer text all return the default. The
        // constructor passes Integer.MIN_VALUE to tell an absent x or y from any real value.
        int value=defaultvalue;
        if(xmlparser==null||name==null) return value;
        String _value=xmlparser.getAttributeValue(null,name);
        if(_value!=null) {
            try { value=Integer.parseInt(_value); }
            catch(NumberFormatException x) {/*not int*/}
        }
        return value;
    }

    // ------------------------------------------------------------
    static int linecolor(String string,Node parent) {
        int linecolor=Color.BLACK;
        // Hex text is read with parseInt first. Eight digits with the top bit set overflow int, so
        // Long.parseLong reads them and the cast keeps the low 32 bits as ARGB. Null inherits the
        // parent's colour, and unparsable text leaves black.
        if(string!=null) try {
            linecolor=Integer.parseInt(string,16);
        } catch(NumberFormatException x) {
            try {
                linecolor=(int)Long.parseLong(string,16);
            } catch(NumberFormatException xx) { DBG.msg(xx); }
        } else if(parent!=null) linecolor=parent.linecolor;
        return linecolor;
    }

    // ------------------------------------------------------------
    static int positioning(String string,Node parent) {
        int positioning=POSITIONING_DEFAULT;
        // Unknown or missing values inherit the parent's positioning; only a root falls back to
        // the default.
        if("TOPLEFT".equalsIgnoreCase(string)) positioning=POSITIONING_TOPLEFT;
        else if("CENTERED".equalsIgnoreCase(string)) positioning=POSITIONING_CENTERED;
        else if(parent!=null) positioning=parent.positioning;
        return positioning;
    }

    // ------------------------------------------------------------
    static boolean connected(String string) {
        // An absent attribute keeps the node connected; present text is judged by
        // Util.affirmative.
        boolean connected=true; // default is TRUE
        if(string!=null)  connected=Util.affirmative(string);
        return connected;
    }

    // ------------------------------------------------------------
    static Bitmap bitmap(Context context,String name) {
        Bitmap bitmap=null;
        // The name is resolved as a drawable resource of this package at run time. inScaled false
        // decodes at the image's own pixel size, without density scaling. Any exception is logged
        // and null is returned, so the node draws without an image.
        if(name!=null) try {
            if(name.length()>0) {
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inInputShareable=true;
                options.inPurgeable=true;
                options.inScaled=false;
                int id=context.getResources().getIdentifier(name,"drawable",context.getPackageName());
                bitmap=BitmapFactory.decodeResource(context.getResources(),id,options);
            }
        }
        catch(Exception x) { DBG.msg(x); }
        return bitmap;
    }

    // ============================================================
    // data
    // ============================================================

    Node parent;
    /**
     * Child nodes, adjusted and drawn recursively.
     */
    final List<Node> nodes=new LinkedList<Node>();
    /**
     * Entries that Popup lays out and draws next to this node.
     */
    final List<Event> events=new LinkedList<Event>();
    Bitmap bitmap;
    String icon;
    /**
     * Current centre in view pixels, after pan, zoom and clamping.
     */
    int x,y;
    int w,h;
    /**
     * Half of w and h, rounded down by the shift.
     */
    int hw,hh;
    /**
     * Screen rectangle shared by drawing and hit testing; box() keeps it in step.
     */
    final Rect box=new Rect();
    Label label;
    int textsize;
    /**
     * Both anchor pairs are offsets from the parent's centre: pax and pay give the line's start,
     * ax and ay its end.
     */
    int ax,ay; // anchor
    int pax,pay; // parent anchor
    int lx,ly; // label offset
    /**
     * Centre as read from XML after the positioning conversion; adjust works from these fixed
     * values.
     */
    int originalx,originaly;
    int originalax,originalay,originalpax,originalpay;
    /**
     * Integer.MIN_VALUE when the element has no level attribute.
     */
    int level;
    int positioning=POSITIONING_DEFAULT;
    boolean connected;
    int linecolor;
    /**
     * Pixel offset of the bitmap's shadow copy; 0 draws no shadow.
     */
    int shadow=0;
    String to,event;
    /**
     * South unless the element says otherwise; Popup reads it to stack events below or above the
     * node.
     */
    int gravity=Gravity.south;

    // ------------------------------------------------------------
    Node(Context context,XmlPullParser xmlparser,Node parent,float scalefactor) {
        // Any exception skips the remaining steps and is only logged, leaving later fields at
        // their defaults.
        try {
            this.parent=parent;
            // read/load attributes (app data)
            icon=xmlparser.getAttributeValue(null,"icon");
            String labelname=xmlparser.getAttributeValue(null,"label");
            // Looks the label name up as a field of R.string by reflection; a missing field is
            // logged and the label becomes empty.
            int labelid=0; if(labelname!=null&&labelname.length()>0) try { labelid=R.string.class.getField(labelname).getInt(null); } catch(Exception x) { DBG.msg("error getting string for "+labelname); DBG.msg(x); }
            if(labelid>0) label=new Label(context.getResources().getString(labelid));
            else label=new Label("");
            level=getAttributeINT(xmlparser,"level",Integer.MIN_VALUE);
            positioning=positioning(xmlparser.getAttributeValue(null,"positioning"),parent);
            x=getAttributeINT(xmlparser,"x",Integer.MIN_VALUE);
            y=getAttributeINT(xmlparser,"y",Integer.MIN_VALUE);
            // Without an absolute x or y, the position is relative to the parent's centre through
            // rx and ry.
            if(x==Integer.MIN_VALUE) x=parent.x+getAttributeINT(xmlparser,"rx",0);
            if(y==Integer.MIN_VALUE) y=parent.y+getAttributeINT(xmlparser,"ry",0);
            w=getAttributeINT(xmlparser,"w",0);
            h=getAttributeINT(xmlparser,"h",0);
            // Compound assignment truncates the scaled float back to int: w=80 at 1.5 gives 120,
            // and hw becomes 60.
            w*=scalefactor;
            h*=scalefactor;
            hw=w>>1;
            hh=h>>1;
            switch(positioning) {
                // Top-left coordinates are turned into the centre that the rest of the class works
                // from.
                case POSITIONING_TOPLEFT: x+=hw; y+=hh; break;
            }
            ax=getAttributeINT(xmlparser,"ax",0);
            ay=getAttributeINT(xmlparser,"ay",0);
            pax=getAttributeINT(xmlparser,"pax",0);
            pay=getAttributeINT(xmlparser,"pay",0);
            lx=getAttributeINT(xmlparser,"lx",0);
            ly=getAttributeINT(xmlparser,"ly",0);
            // Label offsets scale with the size, while anchors stay unscaled until adjust applies
            // a zoom.
            lx*=scalefactor;
            ly*=scalefactor;
            // Stored after the top-left conversion but before any pan or zoom.
            originalx=x;
            originaly=y;
            originalax=ax; originalay=ay; originalpax=pax; originalpay=pay;
            linecolor=linecolor(xmlparser.getAttributeValue(null,"linecolor"),parent);
            connected=connected(xmlparser.getAttributeValue(null,"connected"));
            shadow=getAttributeINT(xmlparser,"shadow",0);
            // Level-1 nodes get 4 extra points: scalefactor 1.5 gives 18, or 22 at level 1.
            textsize=(level==1?4:0)+(int)(DEFAULT_TEXT_SIZE*scalefactor);
            to=xmlparser.getAttributeValue(null,"to");
            event=xmlparser.getAttributeValue(null,"event");
            gravity=Gravity.gravity(xmlparser.getAttributeValue(null,"gravity"));

            // The box is set last, once centre and size are final.
            bitmap=bitmap(context,icon);
            box();
        } catch(Exception xx) { DBG.msg(xx); }
    }

}
