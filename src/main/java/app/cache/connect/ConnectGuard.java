/*
 * Asks the connect checks held by Connector whether to proceed: isGuardAllowed evaluates the
 * secondary check and isRetryAllowed the primary one, and each returns exactly the check's result,
 * or false when no check is set.
 */
package app.cache.connect;

import kotlin.jvm.functions.Function0;

public final class ConnectGuard {
  public static final boolean isGuardAllowed() {
    boolean checkResult;
    Function0<Boolean> check = Connector.INSTANCE.getSecondaryConnectCheck();
    boolean allowed = false;
    if (check != null) {
      checkResult = ((Boolean)check.invoke()).booleanValue();
    } else {
      checkResult = false;
    } 
    if (checkResult)
      allowed = true; 
    return allowed;
  }
  
  public static final boolean isRetryAllowed() {
    boolean checkResult;
    Function0<Boolean> check = Connector.INSTANCE.getPrimaryConnectCheck();
    boolean allowed = false;
    if (check != null) {
      checkResult = ((Boolean)check.invoke()).booleanValue();
    } else {
      checkResult = false;
    } 
    if (checkResult)
      allowed = true; 
    return allowed;
  }
}
