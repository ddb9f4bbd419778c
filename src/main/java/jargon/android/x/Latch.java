/*
 * A thread-safe boolean flag that stays set until reset. Every access synchronizes on the
 * instance.
 */
package jargon.android.x;

public class Latch {
  
  private boolean tripped;
  
  public Latch() {
    super();
  }

  public synchronized void trip() {
    tripped = true;
  }
  
  public synchronized boolean tripped() {
    return tripped;
  }
  
  public synchronized void reset() {
    tripped = false;
  }
}
