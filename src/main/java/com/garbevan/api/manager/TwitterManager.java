/*
 * Wraps Twitter xAuth calls for the platform account. link and login send the user's Twitter name
 * and password to obtain an access token, using tasks that receive this manager. verify asks the
 * platform for the user's stored social tokens, and verifyToken copies the Twitter pair into the
 * token and tokenSecret fields before verifyAccount checks them against Twitter. say,
 * verifyAccount and importGraph read those shared fields, so a token pair has to be in place
 * before any of them is called.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.api.networklmpl.http.models.TokensModel;
import com.garbevan.api.tasks.SocialTokensTask;
import com.garbevan.api.tasks.SocialUnlinkTask;
import com.garbevan.api.tasks.TwitterAccessTokenTask;
import com.garbevan.api.tasks.TwitterFriendsIdsTask;
import com.garbevan.api.tasks.TwitterSayTask;
import com.garbevan.api.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TwitterManager {

    /**
     * The consumer key and secret are passed, together with the user's credentials or token, to
     * every task this class builds: the link, sign-in, say, verify and import-friends tasks.
     */
    private static final String X_AUTH_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String X_AUTH_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * The user's access token and secret. Within this class they are assigned only in verifyToken.
     * say, verifyAccount, importGraph and the getters read them, and they stay null until
     * something fills them.
     */
    String token;
    String tokenSecret;
    /**
     * Read only by importGraph and not assigned in this class. Package access leaves them open to
     * other classes in this package.
     */
    int userId;
    String screenName;

    /**
     * start twitter link
     *     登録ユーザーのTwitterアカウントをPankiaFrameワークアカウントにリンクさせます。
     * 
     * @param id ユーザーのTwitter ID です。
     * @param password ユーザーのTwitterパスワードです。このパラメータは、Twitterにユーザート－クンをリクエストする際に使用されます。
     * @param listener {@link TwitterManagerListener}
     *
     */
    public final TwitterAccessTokenTask link(String id, String password, TwitterManagerListener listener) {
        // On bad input the listener, if one is given, gets an "invalid_param" error and the method
        // returns null, so callers must handle a null task.
        if (ValidationUtil.hasInvalidParams(null, id, password)) {
            if (listener != null) {
                listener.onFailure(new GarbevanError(null, -1, "invalid_param", "invalid_param", "invalid_param"));
            }
            return null;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("x_auth_username", id));
        params.add(new BasicNameValuePair("x_auth_password", password));
        // The "client_auth" mode is the xAuth form that trades a username and password directly
        // for an access token.
        params.add(new BasicNameValuePair("x_auth_mode", "client_auth"));
        // link differs from login only in this extra "import"=true pair and in using
        // TwitterLinkTask instead of TwitterSignInTask.
        params.add(new BasicNameValuePair("import", String.valueOf(true)));

        // The cast relies on execute returning the task as a TwitterAccessTokenTask. The task also
        // receives this manager.
        return (TwitterAccessTokenTask) new TwitterLinkTask(this, X_AUTH_CONSUMER_KEY, X_AUTH_CONSUMER_SECRET, listener).execute(params);
    }

    public final TwitterAccessTokenTask login(String id, String password, TwitterManagerListener listener) {
        if (ValidationUtil.hasInvalidParams(null, id, password)) {
            if (listener != null) {
                listener.onFailure(new GarbevanError(null, -1, "invalid_param", "invalid_param", "invalid_param"));
            }
            return null;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("x_auth_username", id));
        params.add(new BasicNameValuePair("x_auth_password", password));
        params.add(new BasicNameValuePair("x_auth_mode", "client_auth"));

        return (TwitterAccessTokenTask) new TwitterSignInTask(this, X_AUTH_CONSUMER_KEY, X_AUTH_CONSUMER_SECRET, listener).execute(params);
    }

    /**
     * ユーザーのTwitterのタイムラインにつぶやきを投稿します。
     * 
     * 
     * @param status ユーザーの今の状態
     * @param listener {@link TwitterManagerListener}
     * 
     */
    public final TwitterSayTask say(String status, TwitterManagerListener listener) {
        // There is no input check here. The request is signed with whatever token and secret the
        // fields hold at call time. trim_user=true asks Twitter to return only the user's ID
        // inside the posted status.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("status", status));
        params.add(new BasicNameValuePair("trim_user", String.valueOf(true)));

        return (TwitterSayTask) new TwitterSayTask(listener, X_AUTH_CONSUMER_KEY, X_AUTH_CONSUMER_SECRET, token, tokenSecret).execute(params);
    }

    /**
     * unlink twitter
     *     ユーザーのTwitterアカウントとPankiaFrameworkアカウントのリンクを解除します。
     *
     * @param listener {@link TwitterManagerListener}
     */
    public final SocialUnlinkTask unlink(TwitterManagerListener listener) {
        // Unlinking goes through the platform's social service manager under the network name
        // "twitter". The caller's listener is handed to TwitterUnlinkListener twice, alongside
        // this manager and the controller.
        GarbevanController controller = GarbevanController.getInstance();
        return controller.getSocialServiceManager().unlink("twitter",
                new TwitterUnlinkListener(this, listener, controller, listener));
    }

    /**
     * Asks the platform for the stored social tokens, authenticated by the game secret from the
     * controller's config. TwitterTokensListener receives this manager to handle the reply.
     */
    public SocialTokensTask verify(SocialServiceManager socialManager, TwitterManagerListener listener) {
        return socialManager.tokens(
                GarbevanController.getInstance().getConfig().getGameSecret(),
                new TwitterTokensListener(this, listener));
    }

    /**
     * verify
     * 検証用メソッド。
     * 
     * Twitterアカウントの登録を検証します。
     * 
     * 
     * @param listener {@link TwitterManagerListener}
     * 
     */
    public void verifyToken(TokensModel tokens, TwitterManagerListener listener) {
        // A null argument throws rather than reporting through the listener, because the listener
        // itself may be the missing value.
        if (tokens == null || listener == null) {
            throw new IllegalArgumentException();
        }
        // Tokens are looked up under the key "twitter". A missing entry means the account is not
        // linked, and the fields are left unchanged.
        TokensModel.Token tokenObject = tokens.tokens.get("twitter");

        if (tokenObject == null) {
            listener.onFailure(new GarbevanError(null, -1, "not_linked", "not_linked", "Not linked with Twitter"));
        } else {
            // The fields must be set before verifyAccount runs, because it reads them to build its
            // request.
            this.token = tokenObject.token;
            this.tokenSecret = tokenObject.secret;
            verifyAccount(listener);
        }
    }

    /**
     * @param listener {@link TwitterManagerListener}
     */
    final void verifyAccount(TwitterManagerListener listener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("skip_status", String.valueOf(true)));

        // The callback receives token and secret by value at construction, so changing the fields
        // afterwards does not affect a check already under way.
        TwitterVerifyCallback callback = new TwitterVerifyCallback(this, X_AUTH_CONSUMER_KEY, X_AUTH_CONSUMER_SECRET,
                                                                          token, tokenSecret, listener);
        callback.execute(params);
    }

    /**
     * Twitterのアクセストークンを取得します。
     */
    public String getTwitterToken() {
        // Returns the field as it is, or null when no token has been set.
        return (token != null) ? token : null;
    }

    /**
     * Returns the field as it is, or null when no secret has been set.
     */
    public String getTwitterTokenSecret() {
        return (tokenSecret != null) ? tokenSecret : null;
    }

    /**
     * import_graph
     *     登録済みユーザーのTwitterフォローシップをインポートします。
     *
     * @param listener {@link TwitterManagerListener}
     */
    public TwitterFriendsIdsTask importGraph(TwitterManagerListener listener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // If userId was never set it is sent as "0". A null screenName is left out, as TwitterTask
        // sends no pair whose value is null.
        params.add(new BasicNameValuePair("user_id", Integer.toString(userId)));
        params.add(new BasicNameValuePair("screen_name", screenName));

        // Like say, this request is signed with the token pair currently held in the fields.
        TwitterImportFriendsTask callback = new TwitterImportFriendsTask(this, X_AUTH_CONSUMER_KEY, X_AUTH_CONSUMER_SECRET,
                                                                                 token, tokenSecret, listener);
        return (TwitterFriendsIdsTask) callback.execute(params);
    }

}
