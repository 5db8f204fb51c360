/*
 * Implements the KeyStore contract on top of the system keystore binder service. create finds the
 * service through the hidden ServiceManager by reflection and wraps the binder in a
 * KeyStoreService proxy. retrieve, store and getState then forward to that proxy. Remote failures
 * turn into null, false or LOCKED, not exceptions.
 */
package app.keystore;

import android.os.IBinder;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.elrania.app.im.androidkeystore.KeyStore;

public class KeyStoreClient extends KeyStore {
	public final KeyStoreService service;
	
	public KeyStoreClient(KeyStoreService service) {
		this.service = service;
	}
	
	public static KeyStoreClient create() {
        try {
                // Every reflection failure is rethrown unchecked, so create either returns a
                // client or throws.
                Class  _servicemanager = Class.forName("android.os.ServiceManager");
                Method _getservice = _servicemanager.getMethod("getService", String.class);
                // invoke gets a null receiver because getService is static; a null binder gives a
                // null service from asInterface.
                IBinder _binder = (IBinder)_getservice.invoke(null, "android.security.keystore");
                KeyStoreService service = KeyStoreService.Stub.asInterface(_binder);
                return new KeyStoreClient(service);
                
        } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
        }
	}
	
	@Override
	public byte[] retrieve(String key) {
		try {
			return service.get(key);
		} catch (RemoteException e) {
			return null;
		}
	}

	@Override
	public boolean store(String key, byte[] bytes) {
		return insertRaw(key, bytes, -1, 1);
	}

	@Override
	public State getState() {
		// ret starts at 0, so a RemoteException, like any code other than 1 or 3, falls through to
		// LOCKED.
		int ret = 0;
		try {
			ret = service.getState();
		} catch (RemoteException e) {}
		
		switch (ret) {
			case 0x01:
				return KeyStore.State.UNLOCKED;
				
			case 0x03:
				return KeyStore.State.UNINITIALIZED;
			
			case 0x02:
			default:
				return KeyStore.State.LOCKED;
		}
	}
	
	 public boolean insertRaw(String key, byte[] value, int uid, int flags) {
	        try {
	            // Only a reply of exactly 1 counts as success; any other code or a RemoteException
	            // gives false.
	            return service.insert(key, value, uid, flags) == 1;
	        } catch (RemoteException e) {
	            return false;
	        }
	 }
	
}
