/*
 * Tracks login state from TP client responses in static fields that every caller shares through
 * INSTANCE. Activation and check-activated-user responses record the user id. A later successful
 * login response sets loggedIn and saves that id through ConnectConfigStore, so the id has to
 * arrive before the login response to be stored. A failed or null login response clears loggedIn.
 */
package app.cache.connect;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivateWeChatResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.tp.TpClientForJNI;

public final class LoginResponseHandler extends TpClientForJNI.ResponseAdapter {
  public static final LoginResponseHandler INSTANCE;
  
  /**
   * Command code that onRestCallResponse compares against; it ignores responses with any other
   * code.
   */
  public static final int CHECK_ACTIVATED_USER_CODE;
  
  public static boolean loggedIn;
  
  /**
   * Stays 0 until a response supplies an id; at 0, a successful login stores nothing.
   */
  public static long userId;
  
  static {
    CHECK_ACTIVATED_USER_CODE = 543;
    INSTANCE = new LoginResponseHandler();
  }
  
  public final boolean isLoggedIn() {
    return loggedIn;
  }
  
  @Override
  public void onActivateEmailResponse(DTActivationResponse response) {
    // Unlike the other activation handlers, this one stores the id even when it is 0.
    if (response != null && response.getErrCode() == 0)
      userId = response.userID; 
  }
  
  @Override
  public void onActivatePasswordResponse(DTActivationResponse response) {
    // There is no error-code check here: any non-null response with a nonzero id replaces userId.
    if (response != null) {
      long newUserId = response.userID;
      if (newUserId != 0L)
        userId = newUserId; 
    } 
  }
  
  @Override
  public void onActivationAccountKitResponse(DTActivateAccountKitResponse response) {
    // Requires error code 0, and an id of 0 keeps the previous userId; the Facebook, generic and
    // WeChat handlers below follow the same rule.
    if (response != null && response.getErrCode() == 0) {
      long newUserId = response.userID;
      if (newUserId != 0L)
        userId = newUserId; 
    } 
  }
  
  @Override
  public void onActivationFacebookResponse(DTActivateFacebookResponse response) {
    if (response != null && response.getErrCode() == 0) {
      long newUserId = response.userID;
      if (newUserId != 0L)
        userId = newUserId; 
    } 
  }
  
  @Override
  public void onActivationResponse(DTActivationResponse response) {
    if (response != null && response.getErrCode() == 0) {
      long newUserId = response.userID;
      if (newUserId != 0L)
        userId = newUserId; 
    } 
  }
  
  @Override
  public void onActivationWeChatResponse(DTActivateWeChatResponse response) {
    if (response != null && response.getErrCode() == 0) {
      long newUserId = response.userID;
      if (newUserId != 0L)
        userId = newUserId; 
    } 
  }
  
  @Override
  public void onLoginResponse(DTLoginResponse response) {
    if (response != null && response.errCode == 0) {
      loggedIn = true;
      // An id of 0 is not written, so whatever value the store already holds stays.
      if (userId != 0L)
        ConnectConfigStore.INSTANCE.setUserId(userId); 
    } else {
      loggedIn = false;
    } 
  }
  
  @Override
  public void onRestCallResponse(int commandCode, DTRestCallBase restCallBase) {
    if (commandCode == CHECK_ACTIVATED_USER_CODE) {
      DTCheckActivatedUserResponse.ActivatedUser activatedUser = null;
      // Any other response type, or a null or empty list, leaves userId unchanged; with two
      // activated users only the first one's id is taken, even when it is 0.
      DTCheckActivatedUserResponse checkResponse = (restCallBase instanceof DTCheckActivatedUserResponse) ? (DTCheckActivatedUserResponse)restCallBase : null;
      if (checkResponse != null) {
        ArrayList<DTCheckActivatedUserResponse.ActivatedUser> activatedUserList = checkResponse.activatedUserList;
        if (activatedUserList != null && activatedUserList.size() > 0)
          activatedUser = activatedUserList.get(0); 
      } 
      if (activatedUser != null)
        userId = activatedUser.userId; 
    } 
  }
  
  public final void setLoggedIn(boolean loggedIn) {
    LoginResponseHandler.loggedIn = loggedIn;
  }
}
