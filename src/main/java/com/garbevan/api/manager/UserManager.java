/*
 * Builds requests for the platform's user endpoints and resolves user icon URLs. Most methods put
 * the current session ID and any optional values into a list of name/value pairs. They then
 * execute a task on the controller's shared HTTP service and return the task, so results arrive
 * through the listener. follow and update first check for an active session. getImageURLForUser
 * fills a user's icon URL from the current user, a Twitter icon cache, a built Facebook graph URL
 * or a server lookup. getImageURLForListUser runs it over a list through one batch listener.
 * showLoginNotification downloads the current user's icon on the calling thread.
 */
package com.garbevan.api.manager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.GarbevanError;
import com.garbevan.InternalSettings;
import com.garbevan.PlatformConfig;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.User.UserIconType;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.UserBlockeesTask;
import com.garbevan.api.tasks.UserFindBySocialTask;
import com.garbevan.api.tasks.UserFollowTask;
import com.garbevan.api.tasks.UserFolloweesTask;
import com.garbevan.api.tasks.UserFollowersTask;
import com.garbevan.api.tasks.UserSearchTask;
import com.garbevan.api.tasks.UserSecureTask;
import com.garbevan.api.tasks.UserShowTask;
import com.garbevan.api.tasks.UserUnfollowTask;
import com.garbevan.api.tasks.UserUpdateTask;
import com.garbevan.api.util.SocialServiceConnector;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class UserManager {

    /**
     * Maps a Twitter ID to an icon URL string. get is called with a boxed int, so entries only
     * match when stored under Integer keys. It is read here and is package-visible to
     * TwitterIconListener, which is handed this manager.
     */
    HashMap twitterIconCache = new HashMap();

    public final UserBlockeesTask blockees(int offset, int limit, UserManagerListener listener) {
        HTTPService http = GarbevanController.getInstance().getHttpService();
        UserBlockeesTask request = new UserBlockeesTask(http, listener);

        List params = new ArrayList();
        params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));

        /* Optional parameters */
        if (offset >= 0) {
            // A negative offset or limit leaves its pair out of the request. Zero is still sent.
            params.add((new BasicNameValuePair("offset", String.valueOf(offset))));
        }

        if (limit >= 0) {
            params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        }
        return (UserBlockeesTask) request.execute(params);
    }

    public final UserFindBySocialTask findBySocial(String network, List ids, UserManagerListener listener) {
        /* Set parameters */
        List params = new ArrayList();
        params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
        params.add(new BasicNameValuePair("network", network));

        StringBuilder idsString = new StringBuilder();
        // Every element is cast to String, so the list must hold only Strings. Each ID is followed
        // by a comma, which is trimmed below: ["12","34"] becomes "12,34," and then "12,34".
        for (Iterator iter = ids.iterator() ; iter.hasNext() ; ) {
            String str = (String) iter.next();
            idsString.append(str);
            idsString.append(',');
        }
        // An empty list leaves the builder empty, so no "ids" pair is sent. A list holding one
        // empty string gives "," (length 1), which is also left out.
        if (idsString.length() > 1) {
            final String idsParameterString = idsString.substring(0, idsString.length() - 1);
            params.add(new BasicNameValuePair("ids", idsParameterString));
        }

        /* Execute */
        HTTPService http = GarbevanController.getInstance().getHttpService();
        UserFindBySocialTask request = new UserFindBySocialTask(http, listener);
        return (UserFindBySocialTask) request.execute(params);
    }

    /**
     * ユーザーをフォローします。
     *
     * @param userId フォローするユーザーの ID
     * @param listener {@link UserManagerListener}
     */
    public final UserFollowTask follow(String userId, UserManagerListener listener) {
        UserFollowTask request = null;
        // Without an active session, the listener gets the not-logged-in error and null is
        // returned. The listener is called without a null check here, so it must be non-null.
        if (GarbevanCore.getInstance().hasActiveSession()) {
            HTTPService http = GarbevanController.getInstance().getHttpService();
            request = new UserFollowTask(http, listener);

            /* Set parameters */
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
            params.add(new BasicNameValuePair("user", userId));

            // execute's return value is ignored. The method returns the task it built.
            request.execute(params);
        } else {
            listener.onFailure(GarbevanError.getNotLoggedInError());
        }
        return request;
    }

    /**
     * フォロワーの一覧を取得します。
     *
     * @param userId ID of the user to get related users list
     * @param offset Offset
     * @param limit Limit
     * @param listener {@link UserManagerListener}
     */
    public final UserFollowersTask followers(String userId, int offset, int limit, UserManagerListener listener) {
        HTTPService http = GarbevanController.getInstance().getHttpService();
        UserFollowersTask request = new UserFollowersTask(http, listener);

        /* Set parameters */
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
        // A null userId leaves out the "user" pair. Offset and limit are always sent here, even
        // when negative, unlike in blockees and search.
        if (userId != null) {
            params.add((new BasicNameValuePair("user", userId)));
        }

        params.add((new BasicNameValuePair("offset", String.valueOf(offset))));
        params.add((new BasicNameValuePair("limit", String.valueOf(limit))));

        return (UserFollowersTask) request.execute(params);
    }

    /**
     * フォローしているユーザーを取得します。
     *
     * @param userId 利用者ID
     * @param offset Offset
     * @param limit Limit
     * @param listener {@link UserManagerListener}
     */
    public final UserFolloweesTask following(String userId, int offset, int limit, UserManagerListener listener) {
        HTTPService http = GarbevanController.getInstance().getHttpService();
        UserFolloweesTask request = new UserFolloweesTask(http, listener);

        /* Set parameters */
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
        if (userId != null) {
            params.add((new BasicNameValuePair("user", userId)));
        }

        params.add((new BasicNameValuePair("offset", String.valueOf(offset))));
        params.add((new BasicNameValuePair("limit", String.valueOf(limit))));

        /* Execute */
        return (UserFolloweesTask) request.execute(params);
    }

    /**
     * ユーザーアイコンのイメージURLリストを取得します。
     */
    public final void getImageURLForListUser(List userList, getImageURLListUserListener listener) {
        // A null or empty list completes at once, passing back the same reference, null included.
        if (userList == null || userList.size() == 0) {
            listener.onComplete(userList);
            return;
        }

        // The batch listener is given the list size as its count. This works because every path of
        // getImageURLForUser reports to its listener once: directly, or through
        // TwitterIconListener.
        ImageUrlBatchListener batchListener = new ImageUrlBatchListener(this, userList.size(), listener, userList);
        for (Iterator iter = userList.iterator() ; iter.hasNext() ; ) {
            User user = (User) iter.next();
            getImageURLForUser(user, batchListener);
        }
    }

    /**
     * ユーザーアイコンのイメージURLを取得します。
     * @param user {@link User}
     */
    public final void getImageURLForUser(final User user, getImageURLUserListener listener) {
        // An icon URL that is already set is kept, and no lookup is done.
        if (user.getIconUrl() != null)  {
            // if icon URL exists
            listener.onComplete(user);
            return;
        }

        // アプリケーションの現在ログインしているユーザとID比較
        GarbevanController controller = GarbevanController.getInstance();
        User currentUser = controller.getCurrentUser();
        // For the logged-in user, the icon type and URL are copied from the controller's current
        // user when that user has the default icon or already has a URL. Otherwise the icon-type
        // lookup below runs. getCurrentUser must not return null here.
        if (user.getUserId() == currentUser.getUserId()) {
           if (currentUser.getIconType() == UserIconType.DEFAULT || currentUser.getIconUrl() != null) {
               user.setIconType(currentUser.getIconType());
               user.setIconUrl(currentUser.getIconUrl());
               listener.onComplete(user);
               return;
           }
        }

        // get image url from social
        switch (user.getIconType()) {
        case TWITTER:
            final int twitterId = user.getTwitterId();
            // A cache hit completes at once. On a miss, the lookup goes to the social server.
            String iconUrl = (String) twitterIconCache.get(twitterId);

            if (iconUrl != null) {
                // get icon url from local cache
                user.setIconUrl(iconUrl);
                listener.onComplete(user);
            } else {
                // get icon url from social server
                SocialServiceConnector connector = new SocialServiceConnector();
                // The lookup runs asynchronously. TwitterIconListener receives the user, the
                // listener and the ID and does the reporting, which is why this branch returns
                // without calling onComplete.
                connector.getIconUrlFromTwitterId(
                    controller.getHttpService(),
                    String.valueOf(twitterId),
                    new TwitterIconListener(this, user, listener, twitterId));
                return;
            }
            break;
        case FACEBOOK:
            // The Facebook URL is built locally as graph base + ID + "/picture", with no request.
            // Without an ID, a warning is logged and the user completes with no URL.
            if (user.getFacebookId() != null) {
                user.setIconUrl(InternalSettings.mFacebookGraphBase + user.getFacebookId() + "/picture");
            } else {
                PNLog.w(LogFilter.SOCIAL, "icontype is Facebook. but don't find Facebook id.");
            }
            listener.onComplete(user);
            return;
        case DEFAULT:
        // DEFAULT and any other icon type complete with the URL left unset.
        default:
            listener.onComplete(user);
            break;
        }
    }

    /**
     * サーバー上のユーザー情報を検索します。
     *
     * @param listener {@link UserManagerListener}
     */
    public final UserSearchTask search(String query, String country, String gender, int offset, int limit, String among, UserManagerListener listener) {
        HTTPService http = GarbevanController.getInstance().getHttpService();
        UserSearchTask request = new UserSearchTask(http, listener);

        /* Set parameters */
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
        // The query is always added, even when null, while country, gender and among are added
        // only when non-null.
        params.add(new BasicNameValuePair("query", query));

        if (country != null) {
            params.add(new BasicNameValuePair("country", country));
        }

        if (gender != null) {
            params.add(new BasicNameValuePair("gender", gender));
        }

        if (among != null) {
            params.add(new BasicNameValuePair("among", among));
        }

        // Offset and limit are sent as a pair or not at all. For example, offset 0 with limit 20
        // sends both, while limit 0 or offset -1 sends neither.
        if (offset >= 0 && limit > 0) {
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        }

        /* Execute */
        return (UserSearchTask) request.execute(params);
    }

    /**
     * Generate user account via mobile API
     */
    public final UserSecureTask secure(String username, String email, String password, String username_for_signed_in_user, UserManagerListener listener) {
        HTTPService http = GarbevanController.getInstance().getHttpService();
        UserSecureTask request = new UserSecureTask(http, listener);

        /* Set parameters */
        List params = new ArrayList();
        // The request carries the session, username, email and password pairs.
        params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));

        /* Execute */
        return (UserSecureTask) request.execute(params);
    }

    /**
     * 指定されユーザー情報を取得します。
     * @param listener {@link UserManagerListener}
     */
    public final UserShowTask show(String userId, String include, UserManagerListener listener) {
        HTTPService http = GarbevanController.getInstance().getHttpService();
        UserShowTask request = new UserShowTask(http, listener);

        /* Set parameters */
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
        // A null userId or include leaves that pair out.
        if (userId != null) {
            params.add(new BasicNameValuePair("user", userId));
        }

        if (include != null) {
            params.add(new BasicNameValuePair("include", include));
        }

        /* Execute */
        return (UserShowTask) request.execute(params);
    }

    /**
     * サインイン時にPankiaのステータスバーへ表示されるメッセージ領域に文字と画像（アバター）を表示します。
     */
    public final void showLoginNotification(){

        GarbevanController garbevan = GarbevanController.getInstance();
        // The method returns quietly when there is no controller instance.
        if(garbevan == null){
            return;
        }

        User user = garbevan.getCurrentUser();
        NotificationManager notificationManager = garbevan.getNotificationManager();

        Context context = garbevan.getAppContext();
        PlatformConfig config =  PlatformConfig.getInstance();
        // Config decides between the bundled platform icon and the current user's own avatar.
        if(config.isUseGarbevanIconOnNotification()){
            int resId = R.drawable.pn_notification_garbevan_icon;
            notificationManager.show(
                context.getResources(), resId, R.string.PN_LOGIN_Succeed, R.string.PN_LOGIN_Welcome_user, user.getDisplayname());
        }else{

            int resId = R.drawable.pn_default_user_icon;
            Drawable iconDrawable = null;
            // The avatar is fetched over the network on the calling thread. Facebook icons are
            // decoded with BitmapFactory, and others with Drawable.createFromStream. Each stream
            // is closed in finally, and any exception is printed and leaves the drawable null.
            try{
                if(user.getIconUrl() != null){
                    URL url =  new URL(user.getIconUrl());

                    if(user.getIconType() == UserIconType.FACEBOOK){
                        InputStream in = url.openStream();
                        try{
                            iconDrawable = new BitmapDrawable(BitmapFactory.decodeStream(in));
                        }finally{
                            in.close();
                        }
                    }else{
                        URLConnection connection = url.openConnection();

                        InputStream in = connection.getInputStream();
                        try{
                            iconDrawable = Drawable.createFromStream(in, "icon");
                        }finally{
                            in.close();
                        }
                    }

                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // With no icon URL, a failed download or a failed decode, the notification falls back
            // to the default user icon resource.
            if(iconDrawable == null){
                notificationManager.show(context.getResources(), resId, R.string.PN_LOGIN_Succeed, R.string.PN_LOGIN_Welcome_user, user.getDisplayname());
            }else{
                notificationManager.show(context.getResources(), iconDrawable, R.string.PN_LOGIN_Succeed, R.string.PN_LOGIN_Welcome_user, user.getDisplayname());
            }
        }
    }

    /**
     * ユーザーのフォローを解除します。
     * @param listener {@link UserManagerListener}
     */
    public final UserUnfollowTask unfollow(String userId, UserManagerListener listener) {
        HTTPService http = GarbevanController.getInstance().getHttpService();
        UserUnfollowTask request = new UserUnfollowTask(http, listener);

        /* Set parameters */
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
        // userId is sent as given, with no null check.
        params.add((new BasicNameValuePair("user", userId)));

        /* Execute */
        return (UserUnfollowTask) request.execute(params);
    }

    /**
     * ゲームサーバ上にユーザー情報をアップデートします。
     * @param listener {@link UserManagerListener}
     */
    public final UserUpdateTask update(List params, UserManagerListener listener) {

        // The session pair is appended to the caller's own list, so the list must be mutable and
        // is changed by this call. Without a session, a non-null listener gets the not-logged-in
        // error and null is returned.
        UserUpdateTask request = null;
        GarbevanController instance = GarbevanController.getInstance();
        if (GarbevanCore.getInstance().hasActiveSession()) {
            HTTPService http = instance.getHttpService();
            request = new UserUpdateTask(http, listener);

            /* Set parameters */
            params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));

            /* Execute */
            request.execute(params);
        } else {
            if (listener != null) {
                listener.onFailure(GarbevanError.getNotLoggedInError());
            }
        }
        return request;
    }

    /**
     * Receives the user once its icon URL is resolved; the URL stays null when none was found.
     */
    public interface getImageURLUserListener {
        public void onComplete(User user);
    }

    /**
     * Receives the list once every user's icon URL is resolved.
     */
    public interface getImageURLListUserListener {
        public void onComplete(List users);
    }

}
