/*
 * Lays out and draws a column of event boxes attached to a node, each with the node's width and
 * height and sharing one background bitmap. Layout happens once in the constructor from the node's
 * current box, so the node must be positioned first. render then draws each event's image and
 * label, hit returns the event under a point, and discard recycles the bitmap.
 */
package fox.android.css.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import fox.android.css.R;

import jargon.android.x.DBG;

// ------------------------------------------------------------
class Popup {

    // ------------------------------------------------------------
    Popup(Context context,Node node) {
        this.node=node;
        try {
            bitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.archive_event_box);
            if(!node.events.isEmpty()) {
                // Events stack downward from the node's bottom. Gravity north ends the stack at
                // the node's top, e.g. top=100, h=40, three events start at -20, 20 and 60.
                int yy=node.box.bottom;
                // north gravity stacks the events above the node
                switch(node.gravity) { case Gravity.north: yy=node.box.top; yy-=(node.h*node.events.size()); break; }
                // Null events are skipped without taking a slot. With south gravity the boxes
                // stack from the bottom edge: bottom=140 and h=40 give 140..180, then 180..220.
                for(Event event:node.events) if(event!=null) {
                    event.box.left=node.box.left;
                    event.box.right=event.box.left+node.w;
                    event.box.top=yy;
                    event.box.bottom=event.box.top+node.h;
                    yy+=node.h;
                }
            }
        } catch(Exception x) { DBG.msg(x); }
    }

    // ------------------------------------------------------------
    void render(Canvas canvas,Paint paint) {
        // Nothing is drawn for a node with no events.
        if(canvas==null||node.events.isEmpty()) return;
        for(Event event:node.events) if(event!=null) {
            drawBitmap(canvas,event,paint);
            drawLabel(canvas,event,paint);
        }
    }

    // ------------------------------------------------------------
    private void drawBitmap(Canvas canvas,Event event,Paint paint) {
        if(canvas==null||event==null||paint==null||bitmap==null) return;
        int bw=bitmap.getWidth();
        int bh=bitmap.getHeight();
        Rect src=new Rect(0,0,bw,bh);
        Rect dst=event.box;
        // Left and right are reset to the node's current box, so the boxes follow horizontal
        // moves, while top and bottom stay as laid out.
        dst.left=node.box.left;
        dst.right=node.box.right;
        canvas.drawBitmap(bitmap,src,dst,paint);
    }

    // ------------------------------------------------------------
    private void drawLabel(Canvas canvas,Event event,Paint paint) {
        if(canvas==null||event==null||paint==null) return;
        paint.setColor(Color.BLACK);
        paint.setTextSize(node.textsize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Text.typeface2);
        // The baseline sits half a node height plus half a text size below the box top: top 140,
        // hh 20 and textsize 18 give 169. The text is centred on the node's x.
        int yy=event.box.top+node.hh+(node.textsize>>1);
        canvas.drawText(event.label,node.x,yy,paint);
    }

    // ------------------------------------------------------------
    Event hit(int hx,int hy) {
        Event event=null;
        // Returns the first event in list order whose box contains the point, or null.
        if(!node.events.isEmpty()) for(Event e:node.events) if(e!=null&&e.box.contains(hx,hy)) { event=e; break; }
        return event;
    }

    // ------------------------------------------------------------
    void discard() {
        // Nulling guards against a second recycle and makes render skip the background.
        if(bitmap!=null) {
            bitmap.recycle();
            bitmap=null;
        }
    }

    // ------------------------------------------------------------
    private Bitmap bitmap;
    private final Node node;

}
