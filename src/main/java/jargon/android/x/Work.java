/*
 * Runs submitted Runnables one at a time on a single daemon thread. open starts the thread. submit
 * queues a Task and wakes the thread. run repeatedly takes the first task in submission order
 * whose delay has passed and runs it outside the lock, so submitters are not blocked while it
 * executes. close sets halt, interrupts the thread and waits up to half a second for it to end.
 */
package jargon.android.x;

import java.util.LinkedList;

public class Work implements Runnable {

  private Thread thread;
  /**
   * This is volatile so the worker sees close's write without holding the queue lock.
   */
  private volatile boolean halt;
  private final LinkedList<Task> queue = new LinkedList<Task>();
  private final String name;

  public Work(String name) {
    super();
    this.name = name;
  }

  public void open() {
    DBG.msg("Work:" + name + ".open");
    this.halt = false;
    this.thread = new Thread(this, "Work:" + this.name);
    this.thread.setPriority(Thread.NORM_PRIORITY);
    this.thread.setDaemon(true);
    this.thread.start();
  }

  public void submit(Runnable runnable) {
    submit(runnable, 0);
  }

  public void submit(Runnable runnable, long delay) {
    synchronized (queue) {
      // Null runnables are ignored. notify wakes the worker if it is waiting on an empty queue.
      if (runnable != null) {
        queue.add(new Task(runnable, delay));
        queue.notify();
      }
    }
  }

  @Override
  public void run() {
    DBG.msg(Thread.currentThread().getName() + " running...");
    try {
      while (!halt) {
        Task next = null;
        synchronized (queue) {
          if (queue.isEmpty()) {
            // An interrupt from close during this wait ends the loop through the
            // InterruptedException catch.
            queue.wait();
          }
          final int size = queue.size();
          // The search scans in insertion order, so a ready task queued later can run before an
          // earlier task that is still delayed.
          for (int n = 0; n < size; n++) {
            Task task = queue.get(n);
            if (task.ready()) {
              next = task;
              break;
            }
          }

          queue.remove(next);
        }

        // The halt check means a task found just as close is called is dropped, not run.
        if (next != null && !halt) {
          // A task that throws ends only itself; the thread goes on to the next.
          try {
            next.runnable.run();
          } catch (final RuntimeException x) {
            DBG.msg(x);
          }
        }
      }
    } catch (final InterruptedException x) {
    } catch (final Exception x) {
      DBG.msg(x);
    }

    DBG.msg(Thread.currentThread().getName() + " done.");
  }

  public void close() {
    this.halt = true;

    // After 500 ms close returns whether or not a running task has finished.
    if (thread != null && thread.isAlive()) {
      thread.interrupt();
      try {
        thread.join(500);
      } catch (InterruptedException x) {
      }
    }
    
    DBG.msg("Work:" + name + ".close");
  }

}
