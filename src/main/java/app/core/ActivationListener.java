/*
 * Declares callbacks for an account activation flow. Some report successful results: activation,
 * code sending, verification, activation status, phone number registration, primary-number
 * replacement, Facebook activation and paged lists of activated users. Others report failures and
 * receive the failed command.
 */
package app.core;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

public interface ActivationListener {
    void onActivationResponse(DTActivationResponse response);
    /**
     * Network errors have their own callback, apart from the activation, check, verify and
     * register failures, although all of them receive the same command type.
     */
    void onNetworkError(DTRestCallBase cmd);
    void onActivationFailed(DTRestCallBase cmd);
    void onActivationCodeSent(DTActivationResponse response);
    void onCheckFailed(DTRestCallBase cmd);
    void onVerifyResult(boolean ok);
    void onVerifyFailed(DTRestCallBase cmd);
    void onActivated(DTActivationResponse response);
    void onStatusChanged(boolean isReplace);
    void onRegisterFailed(DTRestCallBase cmd);
    void onFacebookActivated(DTActivateFacebookResponse response);
    void onActivatedUsersLoaded(int pageNumber, ArrayList<DTCheckActivatedUserResponse.ActivatedUser> userList);
    void onPhoneNumberRegistered(DTRegisterPhoneNumberResponse response);
    void onPrimaryNumberReplaced(DTReplaceRegisterPrimaryPhoneNumberResponse response);

}
