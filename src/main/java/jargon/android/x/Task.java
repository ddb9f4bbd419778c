/*
 * A Runnable paired with the wall-clock time at which Work may run it.
 */
package jargon.android.x;

class Task {

  final Runnable runnable;
  final long readyms;

  Task(Runnable runnable, long delay) throws IllegalArgumentException {
    if (runnable == null) {
      throw new IllegalArgumentException();
    }

    this.runnable = runnable;
    // A negative delay is clamped to zero, so the task is ready at once.
    this.readyms = System.currentTimeMillis() + Math.max(delay, 0);
  }

  boolean ready() {
    return System.currentTimeMillis() >= readyms;
  }
}
