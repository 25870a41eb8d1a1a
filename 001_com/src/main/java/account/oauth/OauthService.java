/*
 * Contract for starting an OAuth authorization: the caller passes a Context and a request, and the
 * outcome comes back through the callback rather than a return value.
 */
package account.oauth;

import android.content.Context;

import com.platform.usercenter.account.ams.api.AcOauthCallback;
import com.platform.usercenter.account.ams.bean.AcOauthApiResponse;
import com.platform.usercenter.account.ams.bean.AcOauthRequest;
import com.platform.usercenter.account.ams.bean.AcOauthResult;

public interface OauthService {
    void authorize(Context context, AcOauthRequest request, AcOauthCallback<AcOauthApiResponse<AcOauthResult>> callback);
}
