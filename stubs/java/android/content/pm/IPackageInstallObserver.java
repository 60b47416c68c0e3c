/*
 * Stand-in for the hidden platform interface android.content.pm.IPackageInstallObserver, which
 * Android 15 no longer has. The silent install that uses it looks up a method that Android 15
 * lacks too, so only its shape is needed here.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
