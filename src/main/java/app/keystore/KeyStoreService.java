/*
 * Hand-written binder interface for the system keystore service, covering three calls.
 * Stub.asInterface returns the local object when the binder belongs to this process, and otherwise
 * a Proxy. The Proxy writes each call into a Parcel under the service descriptor and sends it with
 * a numeric transaction code. It then reads the reply, so argument order and codes must match what
 * the service expects.
 */
package app.keystore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KeyStoreService extends IInterface {

	int getState() throws RemoteException;
	byte[] get(String key) throws RemoteException;
	int insert(String key, byte[] value, int uid, int flags) throws RemoteException;
	
	public static abstract class Stub extends Binder implements KeyStoreService {
		public static KeyStoreService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// queryLocalInterface is non-null only for an in-process binder registered under this
			// descriptor.
			IInterface iface = binder.queryLocalInterface("android.security.keystore");
			if (iface !=null && iface instanceof KeyStoreService) {
				return (KeyStoreService)iface;
			}
			return new KeyStoreService.Stub.Proxy(binder);
		}

		public static class Proxy implements KeyStoreService {
			public final IBinder remote;
			
			public Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return remote;
			}
			
			@Override
			public int insert(String key, byte[] value, int uid, int flags) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					// The token comes first, then key, value, uid and flags in the order the
					// service reads them; reordering these writes breaks the call.
					_data.writeInterfaceToken("android.security.keystore");
					_data.writeString(key);
					_data.writeByteArray(value);
					_data.writeInt(uid);
					_data.writeInt(flags);
					// Flag 0 makes a blocking two-way call that waits for the reply.
					remote.transact(0x03, _data, _reply, 0x00);
					// Rethrows an exception reported by the service before any result is read.
					_reply.readException();
					return _reply.readInt();
				} finally {
					// Both parcels are recycled in finally, even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}


			@Override
			public int getState() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken("android.security.keystore");
					remote.transact(0x01, _data, _reply, 0x00);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] get(String key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken("android.security.keystore");
					_data.writeString(key);
					remote.transact(0x02, _data, _reply, 0x00);
					_reply.readException();
					// createByteArray gives null when the service wrote a null array, which
					// retrieve passes on unchanged.
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			
		}
	}
}
