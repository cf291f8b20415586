/*
 * Base for one initialization step: init returns a status code that callers read as success when
 * 0, and subclasses set initialized once done.
 */
package sdk.spserver;

import android.app.Application;

public abstract class SpInitStep {
   protected volatile boolean initialized;

   public abstract int init(boolean spsProcess, Application application);

   public abstract boolean isPending();

   public boolean isInitialized() {
      return this.initialized;
   }
}
