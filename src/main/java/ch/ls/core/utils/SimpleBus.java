/*
 * An Otto Bus whose post delivers on the main thread: calls made on the main looper go straight to
 * the bus, and others are re-posted through a main-looper Handler. getBus lazily creates one
 * shared instance.
 */
package ch.ls.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class SimpleBus extends Bus {

  private final Handler mainThread = new Handler(Looper.getMainLooper());
  private static SimpleBus mBus;

  public SimpleBus(ThreadEnforcer main) {
    super(main);
  }

  /**
   * Lazily creates one shared bus. The creation is synchronized.
   */
  public static synchronized SimpleBus getBus() {
    if (mBus == null) {
      mBus = new SimpleBus(ThreadEnforcer.ANY);
    }
    return mBus;
  }

  @Override public void post(final Object event) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      super.post(event);
    } else {
      mainThread.post(new Runnable() {
        @Override public void run() {
          // On the main thread this call takes the direct branch.
          SimpleBus.this.post(event);
        }
      });
    }
  }
}
