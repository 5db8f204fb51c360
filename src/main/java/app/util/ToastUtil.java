/*
 * Shows toasts so that a new one cancels the one on screen. Each show call starts a short-lived
 * thread that only posts to the main-thread Handler. The posted code, holding toastLock, cancels
 * currentToast and replaces it with the new toast, so showing happens on the main looper whichever
 * thread called.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import me.syvovik.app.im.tp.TpClientForJNI;

public class ToastUtil {

    /**
     * Bound to the main looper, so posted toast code runs on the UI thread, which Toast needs.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Toast currentToast = null;
    public static Object toastLock = new Object();
    
    public static Object getToastLock() {
    	return toastLock;
    }
    
    public static Toast getCurrentToast() {
    	return currentToast;
    }
    
    public static Toast setCurrentToast(Toast toast) {
    	currentToast = toast;
    	return currentToast;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Drops the reference without canceling, so a visible toast stays until it times out and the
     * next show cannot cancel it.
     */
    public static void clearCurrentToast() {
        currentToast = null;
    }
    
    public static void showToast(final Context context, final int resId) {
    	showToastWithDuration(context, resId, Toast.LENGTH_SHORT);
    }
    
    public static void showToastWithDuration(final Context context,
    		                      final int resId,
    		                      final int duration) {
        // Each call posts from its own thread, so two quick calls may post, and therefore show, in
        // either order.
        Thread t = new Thread(new Runnable() {
        	
            public void run() {
                getMainHandler().post(new Runnable() {
                      public void run() {
                    	  synchronized (getToastLock()) {
                    		  // Canceling before replacing keeps at most one toast from this class
                    		  // on screen at a time.
                    		  if (getCurrentToast() != null) {
                    			  getCurrentToast().cancel();
                    		  }
                    		  
                    		  setCurrentToast(Toast.makeText(context, resId, duration));
                    		  getCurrentToast().show();
                    	  }
                      }
                });
            }
        });
        t.start();
    }
    
    /**
     * Shows text through the application context the native client was given; longDuration picks
     * Toast.LENGTH_LONG. Nothing is shown before that context is set.
     */
    public static void showToast(final String text, final boolean longDuration) {
        Context context = TpClientForJNI.INSTANCE.getApplicationContext();
        if (context != null) {
            showTextWithDuration(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Short duration; the Context stays referenced by the posted code until that code runs.
     */
    public static void showText(final Context context, final String text) {
    	showTextWithDuration(context, text, Toast.LENGTH_SHORT);
    }
    
    public static void showTextWithDuration(final Context context,
            final String text, final int duration) {
		Thread t = new Thread(new Runnable() {
		
		    public void run() {
		        getMainHandler().post(new Runnable() {
		              public void run() {
		                  synchronized (getToastLock()) {
				              if (getCurrentToast() != null) {
				            	  getCurrentToast().cancel();
				              }
				
				              setCurrentToast(Toast.makeText(context, text, duration));
				              getCurrentToast().show();
		                  }
		              }
		        });
		    }
		});
		t.start();
	}
}
