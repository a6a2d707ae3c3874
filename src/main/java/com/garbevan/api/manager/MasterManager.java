/*
 * Serves a game's master data (achievements, items, item categories, grades, merchandise,
 * leaderboards and lobbies) from one shared instance. Each kind is read first from per-language
 * JSON in Preferences and, when none is stored or it fails to parse, from the local plist through
 * PlistParser. Achievements, items and leaderboards keep their parsed lists in fields between
 * calls; the other kinds are parsed again on every call. The revision getters read revision_number
 * from the stored or rebuilt JSON, and the sync methods ask the game manager for fresh data
 * through listeners that get this instance. setContext must run before any read, because the
 * Context is passed straight to Preferences and PlistParser.
 */
package com.garbevan.api.manager;

import android.content.Context;

import com.garbevan.Achievement;
import com.garbevan.Config;
import com.garbevan.Grade;
import com.garbevan.Item;
import com.garbevan.ItemCategory;
import com.garbevan.Leaderboard;
import com.garbevan.Lobby;
import com.garbevan.Merchandise;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.api.networklmpl.http.models.ItemCategoryModel;
import com.garbevan.api.networklmpl.http.models.ItemModel;
import com.garbevan.api.networklmpl.http.models.LeaderboardModel;
import com.garbevan.api.networklmpl.http.models.LobbyModel;
import com.garbevan.api.networklmpl.http.models.MerchandiseModel;
import com.garbevan.api.util.PlistParser;
import com.garbevan.api.util.Preferences;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.util.MiscUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterManager {

    /**
     * Becomes true as soon as syncMasterDataWithServer sends its request, before any result
     * arrives, and nothing in this class sets it back to false.
     */
    private boolean hadSynchronized = false;

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * caches below.
     */
    private static MasterManager mInstance = new MasterManager();
    
    /**
     * Plist fallback lists, filled only when Preferences holds no usable JSON for that kind and
     * set to null again once Preferences data appears, so plist data is not kept while server data
     * exists.
     */
    private List    masterAchievementsCache = null;
    private List    masterItemsCache        = null;
    private List    masterLeaderboardsCache = null;
    
    /**
     * Lists parsed from Preferences JSON. Once set they are returned on every later call and the
     * stored JSON is not read again; nothing in this class clears them, but they are
     * package-visible, so other code in the package can reset them.
     */
    List            achievementsFromPreCache, itemsFromPreCache, leaderboardsFromPreCache;
    
    /**
     * Stays null until setContext is called; every Preferences and PlistParser call gets this
     * value.
     */
    private Context mContext = null;

    /**
     * Keys passed to Preferences. The same strings are used as array names inside the JSON
     * envelopes and in the jsonTo methods.
     */
    private final static String ACHIEVEMENTS      = "achievements";
    private final static String LEADERBOARDS      = "leaderboards";
    private final static String ITEMS             = "items";
    private final static String CATEGORIES        = "categories";
    private final static String MERCHANDISES      = "merchandises";
    private final static String GRADES            = "grades";
    private final static String LOBBIES           = "lobbies";
    /**
     * Used by getTheme when the plist gives an empty theme string.
     */
    private final static String DEFAULT_UI_THEME   = "theme1";

    /**
     * Reads Config.mPlistPath on every call, so a change to that field takes effect on the next
     * plist read.
     */
    private String getPlistPath() {
        return Config.mPlistPath;
    }

    /**
     * Private, so mInstance is the only instance.
     */
    private MasterManager(){
    }


    public static MasterManager getInstance(){
        return mInstance;
    }

    public boolean hadSynchronized() {
        return this.hadSynchronized;
    }

    public void setFeatures(List features) {
    }

    public void setContext(Context context) {
        mContext = context;
    }
    
    
    /******************************************************************
     * Cache Master Data
     ******************************************************************/

    public List getAchievements(){
        // Preferences data wins. For example, after a sync has stored achievements JSON this
        // branch returns a fresh copy and drops the plist list; before that the plist is parsed
        // once and the same list is returned on later calls.
        List achievements = getAchievementListFromPreferences();
        if (achievements != null) {
            masterAchievementsCache = null;
        } else {
            if (masterAchievementsCache == null) {
                masterAchievementsCache = PlistParser.getLocalAchievements(mContext,
                        getPlistPath());
            }
            achievements = masterAchievementsCache;
        }
        return achievements;
    }

    /**
     * Returns null when nothing is stored or the JSON fails to parse, and getAchievements then
     * falls back to the plist.
     */
    private List getAchievementListFromPreferences() {
        // Return cached achievements if it exists.
        if (achievementsFromPreCache != null) {
            // Returns a copy, so callers can change the achievements without changing the cached
            // list.
            return copyAchievementList(achievementsFromPreCache);
        }

        // Load achievements from shared preferences and convert them to List<Achievement>
        String jsonStr = Preferences.getJsonForCurrentLanguage(mContext, ACHIEVEMENTS);
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                achievementsFromPreCache = jsonToAchievements(json);
                return copyAchievementList(achievementsFromPreCache);
            } catch (JSONException e) {
                // A parse failure leaves achievementsFromPreCache null, so the next call reads and
                // parses the stored string again.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Create deep copy of achievement list.
     * @param source cached achievement list.
     * @return achievement list
     */
    private List copyAchievementList(List source) {
        // Each element is rebuilt with the Achievement copy constructor, so the new list does not
        // share Achievement objects with the source.
        List achievements = new ArrayList(source.size());
        for (Iterator iterator = source.iterator(); iterator.hasNext();) {
            Achievement achievement = (Achievement) iterator.next();
            achievements.add(new Achievement(achievement));
        }
        return achievements;
    }



    /**
     * Returns the stored JSON string unchanged when there is one. Otherwise it builds an envelope
     * from the plist with status "ok" and revision_number 0, so the revision getters report 0 when
     * no server data is stored.
     */
    public String getAchievementsAtJSONString() {
        String data = Preferences.getJsonForCurrentLanguage(mContext, ACHIEVEMENTS);

        if (data == null) {
            JSONObject wrapJsonObject = new JSONObject();
            try {
                wrapJsonObject.put("status", "ok");
                wrapJsonObject.put("revision_number", 0);

                JSONArray jsonArray = new JSONArray();
                for(Iterator iterator = PlistParser.getLocalAchievements(mContext, getPlistPath()).iterator(); iterator.hasNext();){
                    Achievement achievement = (Achievement)iterator.next();
                    jsonArray.put(achievement.toJSONObject());
                }
                wrapJsonObject.put("achievements", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSONException, so the result can be an envelope that lacks some of
            // its keys.
            data = wrapJsonObject.toString();
        }
        return data;
    }

    
    /**
     * Not cached: each call reads Preferences and parses the JSON again, or reparses the plist.
     */
    public List getCategories(){
        List categories = getCategoryListFromPreferences();
        if (categories == null) {
            categories = PlistParser.getLocalCategories(mContext, getPlistPath());
        }
        return categories;
    }

    private List getCategoryListFromPreferences() {
        String jsonStr = Preferences.getJsonForCurrentLanguage(mContext, CATEGORIES);
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // jsonToItemCategorys returns an empty list, not null, when the "categories" array
                // is missing, so stored JSON without that array does not fall back to the plist.
                return jsonToItemCategorys(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getCategoriesAtJSONString() {
        String data = Preferences.getJsonForCurrentLanguage(mContext, CATEGORIES);

        if (data == null) {
            JSONObject wrapJsonObject = new JSONObject();
            try {
                wrapJsonObject.put("status", "ok");
                wrapJsonObject.put("revision_number", 0);

                JSONArray jsonArray = new JSONArray();
                for(Iterator iterator = PlistParser.getLocalCategories(mContext, getPlistPath()).iterator(); iterator.hasNext();){
                    ItemCategory category = (ItemCategory)iterator.next();
                    jsonArray.put(category.toJSONObject());
                }
                wrapJsonObject.put("categories", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data = wrapJsonObject.toString();
        }
        return data;
    }

    public JSONArray getCategoriesHashMap() {
        // Converts the list from getCategories with MiscUtil.convertToJSONArray, so it follows the
        // same Preferences-then-plist choice.
        return MiscUtil.convertToJSONArray(getCategories());
    }
    
    
    /**
     * Not cached: each call parses the stored grades JSON, or the plist when nothing usable is
     * stored.
     */
    public List getGrades(){
        List grades = getGradeListFromPreferences();
        if (grades == null) {
            grades = PlistParser.getLocalGrades(mContext, getPlistPath());
        }
        return grades;
    }

    private List getGradeListFromPreferences() {
        String jsonStr = Preferences.getJsonForCurrentLanguage(mContext, GRADES);
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                return jsonToGrades(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same envelope rule as getAchievementsAtJSONString; the plist fallback is marked as revision
     * 0 under the "grades" key.
     */
    public String getGradesAtJSONString() {
        String data = Preferences.getJsonForCurrentLanguage(mContext, GRADES);

        if (data == null) {
            JSONObject wrapJsonObject = new JSONObject();
            try {
                wrapJsonObject.put("status", "ok");
                wrapJsonObject.put("revision_number", 0);

                JSONArray jsonArray = new JSONArray();
                for(Iterator iterator = PlistParser.getLocalGrades(mContext, getPlistPath()).iterator(); iterator.hasNext();){
                    Grade grade = (Grade)iterator.next();
                    jsonArray.put(grade.toJSONObject());
                }
                wrapJsonObject.put("grades", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data = wrapJsonObject.toString();
        }
        return data;
    }


    /**
     * Same pattern as getAchievements, except that Preferences items come back as the cached list
     * itself rather than a copy.
     */
    public List getItems(){
        List items = getItemListFromPreferences();
        if (items != null) {
            masterItemsCache = null;
        } else {
            if (masterItemsCache == null) {
                masterItemsCache = PlistParser.getLocalItems(mContext,
                        getPlistPath());
            }
            items = masterItemsCache;
        }
        return items;
    }

    private List getItemListFromPreferences() {
        
        // Return cached items if it exists.
        if (itemsFromPreCache != null) {
            // No copy is made, so changes a caller makes to this list show up in every later
            // getItems call.
            return itemsFromPreCache;
        }

        String jsonStr = Preferences.getJsonForCurrentLanguage(mContext, ITEMS);
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                itemsFromPreCache = jsonToItems(json);
                return itemsFromPreCache;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getItemsAtJSONString() {
        String data = Preferences.getJsonForCurrentLanguage(mContext, ITEMS);

        if (data == null) {
            JSONObject wrapJsonObject = new JSONObject();
            try {
                wrapJsonObject.put("status", "ok");
                wrapJsonObject.put("revision_number", 0);

                JSONArray jsonArray = new JSONArray();
                // Logged as a warning because it runs only when no items JSON is stored and the
                // plist is used instead.
                PNLog.w(LogFilter.ITEM, "Call getLocalItems.");
                for(Iterator iterator = PlistParser.getLocalItems(mContext, getPlistPath()).iterator(); iterator.hasNext();){
                    Item item = (Item)iterator.next();
                    jsonArray.put(item.toJSONObject());
                }
                wrapJsonObject.put("items", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data = wrapJsonObject.toString();
        }
        return data;
    }

    public JSONArray getItemsHashMap() {
        // Follows getItems, so it reflects Preferences data when present and plist data otherwise.
        return MiscUtil.convertToJSONArray(getItems());
    }

    /**
     * Linear search over getItems that returns the first item whose id matches, or null when none
     * does.
     */
    public Item findItemById(String itemId) {
        Item findItem = null;
        for (Iterator iterator = this.getItems().iterator(); iterator
                .hasNext();) {
            Item item = (Item) iterator.next();
            // itemId is parsed again for each item; a non-numeric or null string throws
            // NumberFormatException on the first item checked.
            if (item.getItemId() == Integer.valueOf(itemId)) {
                findItem = item;
                break;
            }
        }
        return findItem;
    }

    
    public List getMerchandises(){
        List merchandises = getMerchandiseListFromPreferences();
        if (merchandises == null) {
            merchandises = PlistParser.getLocalMerchandis(mContext, getPlistPath());
        }
        return merchandises;
    }

    /**
     * On JSONException the exception is dropped without logging and null is returned, so
     * getMerchandises falls back to the plist.
     */
    private List getMerchandiseListFromPreferences() {
        String jsonStr = Preferences.getJsonForCurrentLanguage(mContext, MERCHANDISES);
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                return jsonToMerchandises(json);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Uses the same envelope form as the other kinds, under the "merchandises" key with
     * revision_number 0.
     */
    public String getMerchandisesAtJSONString() {
        String data = Preferences.getJsonForCurrentLanguage(mContext, MERCHANDISES);

        if (data == null) {
            JSONObject wrapJsonObject = new JSONObject();
            try {
                wrapJsonObject.put("status", "ok");
                wrapJsonObject.put("revision_number", 0);

                JSONArray jsonArray = new JSONArray();
                for(Iterator iterator = PlistParser.getLocalMerchandis(mContext, getPlistPath()).iterator(); iterator.hasNext();){
                    Merchandise merchandise = (Merchandise)iterator.next();
                    jsonArray.put(merchandise.toJSONObject());
                }
                wrapJsonObject.put("merchandises", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data = wrapJsonObject.toString();
        }
        return data;
    }

    
    /**
     * Same pattern as getItems: Preferences leaderboards are returned as the cached list itself,
     * and the plist list is kept only while nothing is stored.
     */
    public List getLeaderboards(){
        List leaderboards = getLeaderboardListFromPreferences();
        if (leaderboards != null) {
            masterLeaderboardsCache = null;
        } else {
            if (masterLeaderboardsCache == null) {
                masterLeaderboardsCache = PlistParser.getLocalLeaderboards(mContext,
                        getPlistPath());
            }
            leaderboards = masterLeaderboardsCache;
        }
        return leaderboards;

    }
    
    private List getLeaderboardListFromPreferences() {

        // Return cached leaderboards if it exists.
        if (leaderboardsFromPreCache != null) {
            // Returned without a copy, so callers share the cached Leaderboard objects.
            return leaderboardsFromPreCache;
        }

        String jsonStr = Preferences.getJsonForCurrentLanguage(mContext, LEADERBOARDS);
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                leaderboardsFromPreCache = jsonToLeaderboards(json);
                return leaderboardsFromPreCache;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }
    
    public String getLeaderboardsAtJSONString() {
        String data = Preferences.getJsonForCurrentLanguage(mContext, LEADERBOARDS);

        if (data == null) {
            JSONObject wrapJsonObject = new JSONObject();
            try {
                wrapJsonObject.put("status", "ok");
                wrapJsonObject.put("revision_number", 0);

                JSONArray jsonArray = new JSONArray();
                for(Iterator iterator = PlistParser.getLocalLeaderboards(mContext, getPlistPath()).iterator(); iterator.hasNext();){
                    Leaderboard leaderboard = (Leaderboard)iterator.next();
                    jsonArray.put(leaderboard.toJSONObject());
                }
                wrapJsonObject.put("leaderboards", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data = wrapJsonObject.toString();
        }
        return data;
    }

    /**
     * Compares ids as ints and returns the first match from getLeaderboards, or null.
     */
    public Leaderboard findLeaderboardById(int boardId) {
        Leaderboard findBoard = null;
        for (Iterator iterator = this.getLeaderboards().iterator(); iterator.hasNext();) {
            Leaderboard board = (Leaderboard) iterator.next();
            if (board.getLeaderboardId() == boardId) {
                findBoard = board;
                break;
            }
        }
        return findBoard;
    }
    
    
    /**
     * Not cached; each call reparses either the stored JSON or the plist.
     */
    public List getLobbies() {
        List lobbies = getLobbyListFromPreferences();
        if (lobbies == null) {
            lobbies = PlistParser.getLocalLobbies(mContext, getPlistPath());
        }
        return lobbies;
    }

    private List getLobbyListFromPreferences() {
        String jsonStr = Preferences.getJsonForCurrentLanguage(mContext, LOBBIES);
        if (jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                return jsonToLobbies(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Same envelope rule as the other kinds, built under the "lobbies" key from the typed plist
     * list.
     */
    public String getLobbiesAtJSONString () {
        String data = Preferences.getJsonForCurrentLanguage(mContext, LOBBIES);
        if (data == null) {
            JSONObject wrapJsonObject = new JSONObject();
            try {
                wrapJsonObject.put("status", "ok");
                wrapJsonObject.put("revision_number", 0);
                JSONArray jsonArray = new JSONArray();
                List<Lobby> lobbies = PlistParser.getLocalLobbies(mContext, this.getPlistPath());
                for (Lobby lobby : lobbies) {
                    jsonArray.put(lobby.toJSONObject());
                }
                wrapJsonObject.put("lobbies", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data = wrapJsonObject.toString();
        }
        return data;
    }
    

    /********************************************************
     * End Cache Master Data
     ********************************************************/

    public Date lastPlistSyncDate() {
        return null;
    }

    /**
     * Always read from the plist, never from Preferences.
     */
    public String getTheme() {
        String settingTheme = PlistParser.getLocalTheme(mContext, getPlistPath());
        // An empty theme string counts as "not set": an error is logged and DEFAULT_UI_THEME is
        // used.
        if (settingTheme.equals("")) {
            PNLog.e(LogFilter.MASTER, "theme is not described in PNOfflineSettings.");
            settingTheme = DEFAULT_UI_THEME;
        }
        return settingTheme;
    }



    /**
     * Uses getJSONArray, so a missing "achievements" array throws JSONException. The caller turns
     * that into null, and getAchievements then falls back to the plist, unlike the other kinds,
     * which get an empty list.
     */
    private List jsonToAchievements(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("achievements");
        List achievements = new ArrayList();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject achievementJson = jsonArray.getJSONObject(i);
            Achievement achievement = new Achievement(achievementJson);
            achievements.add(achievement);
        }
        return achievements;
    }

    /**
     * A missing "items" array gives an empty list, which counts as data, so getItems returns it
     * and does not read the plist.
     */
    private List jsonToItems(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray("items");
        List items = new ArrayList();
        if (jsonArray == null)
            return items;
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject yields null for entries that are not objects, and that null goes to
            // the ItemModel constructor as it is.
            Item item = new Item(new ItemModel(jsonArray.optJSONObject(i)));
            items.add(item);
        }
        return items;
    }

    /**
     * Same rule as jsonToItems: a missing "categories" array gives an empty list, not null.
     */
    private List jsonToItemCategorys(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray("categories");
        List categories = new ArrayList();
        if (jsonArray == null)
            return categories;
        for (int i = 0; i < jsonArray.length(); i++) {
            ItemCategory category = new ItemCategory(new ItemCategoryModel(jsonArray
                    .optJSONObject(i)));
            categories.add(category);
        }
        return categories;
    }

   /**
    * Convert JSON to Grade list
    * @param json
    * @return list of Grade
    */
   private List jsonToGrades(JSONObject json) {
       // A missing "grades" array gives an empty list, and each element is passed to the Grade
       // constructor without a model wrapper.
       JSONArray jsonArray = json.optJSONArray("grades");
       List grades = new ArrayList();
       if (jsonArray == null)
           return grades;
       for (int i = 0; i < jsonArray.length(); i++) {
           Grade g = new Grade(jsonArray.optJSONObject(i));
           grades.add(g);
       }
       return grades;
   }

    /**
     * Convert JSON to Leaderboard list
     * @param json
     * @return list of Leaderboard
     */
    private List jsonToLeaderboards(JSONObject json) {
        // A missing "leaderboards" array gives an empty list, which
        // getLeaderboardListFromPreferences then caches as the stored data.
        JSONArray jsonArray = json.optJSONArray("leaderboards");
        List leaderboards = new ArrayList();
        if (jsonArray == null)
            return leaderboards;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Leaderboard leaderboard = new Leaderboard(new LeaderboardModel(jsonObject));
            leaderboards.add(leaderboard);
        }
        return leaderboards;
    }

    private List jsonToMerchandises(JSONObject json) {
        // Same rule: a missing "merchandises" array gives an empty list, so the plist is not used.
        JSONArray jsonArray = json.optJSONArray("merchandises");
        List merchandises = new ArrayList();
        if (jsonArray == null)
            return merchandises;
        for (int i = 0; i < jsonArray.length(); i++) {
            Merchandise merchandise = new Merchandise(new MerchandiseModel(jsonArray.optJSONObject(i)));
            merchandises.add(merchandise);
        }
        return merchandises;
    }

    private List jsonToLobbies(JSONObject json) {
        // Same rule: a missing "lobbies" array gives an empty list, not null.
        JSONArray jsonArray = json.optJSONArray("lobbies");
        List lobbies = new ArrayList();
        if (jsonArray == null) {
            return lobbies;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Lobby lobby = new Lobby(new LobbyModel(jsonObject));
            lobbies.add(lobby);
        }
        return lobbies;
    }


    /**
     * Starts with a game revision request; GameRevisionListener gets this instance and the
     * caller's listener, so the reply is handled there.
     */
    public void syncMasterDataWithServer(final MasterManager.syncServerListener listener) {
        GarbevanController.getInstance().getGameManager()
            .getGameRevision(new GameRevisionListener(this, listener));
        // Set right after the request is sent, so hadSynchronized reports that a sync was started,
        // not that it succeeded.
        this.hadSynchronized = true;
    }
    

    /**
     * Package-private; the listener gets this instance and the Context, so it can handle the
     * fetched leaderboards outside this class.
     */
    final void syncLeaderboards(Context context) {
        GarbevanController.getInstance().getGameManager().leaderboards(new LeaderboardsCacheListener(this, context));
    }


    /**
     * Same shape as syncLeaderboards, for achievements.
     */
    final void syncAchievements(Context context) {
        GarbevanController.getInstance().getGameManager().achievements(new AchievementsCacheListener(this, context));
    }

    
    /**
     * Same shape as syncLeaderboards, for items.
     */
    final void syncItems(Context context) {
        GarbevanController.getInstance().getGameManager().items(new ItemsCacheListener(this, context));
    }


    final void syncCategories(Context context) {
        GarbevanController.getInstance().getGameManager().categories(new CategoriesCacheListener(this, context));
    }


    final void syncGrades(Context context) {
        GarbevanController.getInstance().getGameManager().grades(new GradesCacheListener(this, context));
    }


    final void syncLobbies(Context context) {
        GarbevanController.getInstance().getGameManager().lobbies(new LobbiesCacheListener(this, context));
    }
    
    
    /**
     * Unlike the other sync methods, this one needs the current user's game id, so a user must be
     * set on the controller first.
     */
    final void syncMerchandises(Context context) {
        GarbevanController garbevan = GarbevanController.getInstance();
        String gameId = garbevan.getCurrentUser().getGameId();
        garbevan.getGameManager().merchandises(gameId, new MerchandisesCacheListener(this, context));
    }

    
    /**
     * Reads Preferences directly, not through an AtJSONString method, so it returns 0 when nothing
     * is stored, and also when the stored JSON lacks revision_number or fails to parse.
     */
    final int getLeaderboardsRevision() {
        int revision = 0;
        String data = Preferences.getJsonForCurrentLanguage(mContext, LEADERBOARDS);
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                revision = json.getInt( "revision_number" );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return revision;
    }
    
    final int getAchievementsRevision() {
        int revision = 0;
        // getAchievementsAtJSONString gives the plist envelope when nothing is stored, so the
        // result is then its revision_number of 0.
        String data = this.getAchievementsAtJSONString();
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                revision = json.getInt( "revision_number" );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return revision;
    }
    
    final int getItemsRevision() {
        int revision = 0;
        // Same as getAchievementsRevision: stored items JSON gives its revision, and the plist
        // envelope gives 0.
        String data = this.getItemsAtJSONString();
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                revision = json.getInt( "revision_number" );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return revision;
    }
    
    final int getCategoriesRevision() {
        int revision = 0;
        // Stored categories JSON gives its revision_number; otherwise the plist envelope gives 0.
        String data = this.getCategoriesAtJSONString();
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                revision = json.getInt( "revision_number" );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return revision;
    }
    
    final int getGradesRevision() {
        int revision = 0;
        // Stored grades JSON gives its revision_number; otherwise the plist envelope gives 0.
        String data = this.getGradesAtJSONString();
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                revision = json.getInt( "revision_number" );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return revision;
    }
    
    
    final int getLobbiesRevision() {
        int revision = 0;
        if (this.getLobbiesAtJSONString() != null) {
            try {
                // getLobbiesAtJSONString runs a second time here, so Preferences is read twice,
                // and without stored data the plist is parsed twice.
                JSONObject json = new JSONObject(this.getLobbiesAtJSONString());
                revision = json.getInt( "revision_number" );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return revision;
    }

    
    final int getMerchandisesRevision() {
        int revision = 0;
        if (this.getMerchandisesAtJSONString() != null) {
            try {
                // As with lobbies, the JSON string is built twice, once for the check and once for
                // parsing.
                JSONObject json = new JSONObject(this.getMerchandisesAtJSONString());
                revision = json.getInt( "revision_number" );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return revision;
    }

    /**
     * Result of syncMasterDataWithServer.
     */
    public interface syncServerListener {
        /**
         * Called by code outside this class that holds the listener passed through
         * GameRevisionListener.
         */
        public void onSuccess();

        /**
         * Gets the GarbevanError that describes why the sync failed.
         */
        public void onFailure(GarbevanError error);
    }

}
