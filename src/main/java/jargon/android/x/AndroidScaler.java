/*
 * Maps rectangles drawn in a fixed base-screen coordinate space onto the real display, writing the
 * size and position into margin layout params. The constructor reads the display size once and
 * works out horizontal, vertical and combined scale factors. scale() then dispatches to one of
 * three placement strategies. For example, a 480x320 base on a 1280x800 display gives scalew 2.667
 * and scaleh 2.5.
 */
package jargon.android.x;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

public class AndroidScaler {

  public static enum ScalerType {
    FILL_SCREEN,
    FIT_SCREEN,
    SCROLLING
  }
  
  private final DisplayMetrics displaymetrics = new DisplayMetrics();
  private final float scalew;
  private final float scaleh;
  /**
   * This is the uniform factor used for width and height in all three strategies.
   */
  private final float scale;
  private final ScalerType scalertype;
  private final Rect basescreen;
  
  public AndroidScaler(Context context, Rect basescreen, ScalerType scalertype) {
    super();
    
    final WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    final Display display = windowmanager.getDefaultDisplay();
    display.getMetrics(displaymetrics);
    
    scalew = (float) displaymetrics.widthPixels / (float) basescreen.width();
    scaleh = (float) displaymetrics.heightPixels / (float) basescreen.height();
    
    // SCROLLING takes the larger factor, so the content covers the display and overflows along one
    // axis. With the 480x320 on 1280x800 example, that is 2.667.
    if (scalertype == ScalerType.SCROLLING) {
      scale = Math.max(scalew, scaleh);
    }
    
    else {
      // The other modes take the factor that keeps the whole base screen visible. In the example,
      // 2.667*320=853 exceeds 800, so scale becomes scaleh, 2.5.
      if (scalew * basescreen.height() > displaymetrics.heightPixels) {
        scale = scaleh;
      }
      else {
        scale = scalew;
      }
    }
    
    this.scalertype = scalertype;
    this.basescreen = basescreen;
  }

  public void scale(ViewGroup.MarginLayoutParams params, Rect baserect) {
    switch (scalertype) {
      case FILL_SCREEN:
        scaleFillScreen(params, baserect);
        break;
      case FIT_SCREEN:
        scaleFitScreen(params, baserect);
        break;
      case SCROLLING:
        scaleScrolling(params, baserect);
        break;
    }
  }

  /**
   * Sizes the rect uniformly but positions it with separate horizontal and vertical factors.
   * Example with the numbers above: a rect at left 100 with width 80 gets width 200 and margin
   * round(2.667*100)=267. It then gets half the gap 213-200=13, so the margin is 267+6=273.
   */
  public void scaleFillScreen(ViewGroup.MarginLayoutParams params, Rect baserect) {
    params.width = Math.round(scale * baserect.width());
    params.height = Math.round(scale * baserect.height());

    // Rects on an edge of the base screen stay on that edge of the display;
    // the others are centered within their stretched extent.
    params.leftMargin = Math.round(scalew * baserect.left);
    // A full-width rect touches both edges, so it falls through to the centering branch.
    final boolean fullwidth = baserect.width() == basescreen.width();
    if (baserect.left == basescreen.left && !fullwidth) {
      params.leftMargin = baserect.left;
    }
    else if (baserect.right == basescreen.right && !fullwidth) {
      params.leftMargin = displaymetrics.widthPixels - params.width;
    }
    else {
      final int hyp = Math.round(scalew * baserect.width());
      final int dif = hyp - params.width;
      params.leftMargin = params.leftMargin + (dif >> 1);
    }

    // The top position is truncated with a cast here, while the left position above is rounded.
    params.topMargin = (int) (scaleh * baserect.top);
    final boolean fullheight = baserect.height() == basescreen.height();
    if (baserect.top == basescreen.top && !fullheight) {
      params.topMargin = baserect.top;
    }
    else if (baserect.bottom == basescreen.bottom && !fullheight) {
      params.topMargin = displaymetrics.heightPixels - params.height;
    }
    else {
      final int hyp = Math.round(scaleh * baserect.height());
      final int dif = hyp - params.height;
      params.topMargin = params.topMargin + (dif >> 1);
    }
  }

  /**
   * Places the rect's centre at its base offset from the base-screen centre, scaled by the uniform
   * factor. Example: a full-width base rect at left 0 has an offset of 0. It gets width 1200 and
   * margin 640-600=40, so it is centred.
   */
  public void scaleFitScreen(ViewGroup.MarginLayoutParams params, Rect baserect) {
    params.width = Math.round(scale * baserect.width());
    params.height = Math.round(scale * baserect.height());

    final int basecenterx = baserect.left + (baserect.width() >> 1);
    final int basescreencenterx = basescreen.left + (basescreen.width() >> 1);
    final int screencenterx = displaymetrics.widthPixels >> 1;
    final int basedistx = basescreencenterx - basecenterx;
    final int scaleddistx = Math.round(basedistx * scale);
    final int scaledcenterx = screencenterx - scaleddistx;
    params.leftMargin = scaledcenterx - (params.width >> 1);

    final int basecentery = baserect.top + (baserect.height() >> 1);
    final int basescreencentery = basescreen.top + (basescreen.height() >> 1);
    final int screencentery = displaymetrics.heightPixels >> 1;
    final int basedisty = basescreencentery - basecentery;
    final int scaleddisty = Math.round(basedisty * scale);
    final int scaledcentery = screencentery - scaleddisty;
    params.topMargin = scaledcentery - (params.height >> 1);
  }

  /**
   * Scales size and position by the same factor from the top-left origin, so the layout grows as a
   * whole.
   */
  public void scaleScrolling(ViewGroup.MarginLayoutParams params, Rect baserect) {
    params.width = Math.round(scale * baserect.width());
    params.height = Math.round(scale * baserect.height());
    params.leftMargin = Math.round(scale * baserect.left);
    params.topMargin = Math.round(scale * baserect.top);
  }

}
