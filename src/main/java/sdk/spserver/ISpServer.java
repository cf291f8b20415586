/*
 * Binder interface type that exposes the kill calls declared by KillDispatcher.
 */
package sdk.spserver;

import android.os.IInterface;

import app.superprocess.kill.KillDispatcher;

public interface ISpServer extends IInterface, KillDispatcher {

}
