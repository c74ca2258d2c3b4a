/*
 * Shows in-app campaigns as full-screen overlays inside the app's current activity, picking them
 * by event name and event data. Campaigns live in one static JSON object keyed by the
 * notificationId as a decimal string, and are written back through SdkUtils after each change.
 * getInstance must run first: it registers the lifecycle callbacks and loads and prunes the stored
 * campaigns. handleEvent picks the first eligible campaign whose "whenCond" matches, waits its
 * delay on a pool thread, then builds and attaches the view on the UI thread. The lifecycle
 * callbacks track the current activity and show the current view again on resume, and the first
 * stop of the app can enqueue a stored exit push.
 */
package com.syleza.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(15)
public class InAppManager implements Application.ActivityLifecycleCallbacks {
    private static String logTag = "InApp";
    /**
     * Null until loadCampaigns or storeCampaign runs. Each value carries startTime, endTime,
     * whenCond, messageNo and notificationId, and the shown and numTimesShown fields that this
     * class maintains.
     */
    private static JSONObject campaigns;
    /**
     * Canonical class names of activities where campaigns must not appear; hideInActivity adds
     * each name only once.
     */
    private static List<String> hiddenActivities = new ArrayList<>();
    private static boolean enabled = true;
    private static InAppManager instance;
    static boolean initialized = false;
    /**
     * Ids counted once per process in markAsShown, so showing the same campaign again, as on
     * resume, does not raise numTimesShown again.
     */
    static Set<Integer> shownNotificationIds = new HashSet<>();
    static Set<Integer> dismissedNotificationIds = new HashSet<>();
    static Set<InAppView> campaignViews = new HashSet<>();
    /**
     * The single campaign view; showCampaign replaces it and onActivityResumed rebuilds it in the
     * resumed activity.
     */
    private InAppView currentView;
    private Activity currentActivity;
    private String activityName;
    /**
     * Compared with equals against a condition's "op" as written, so these values are
     * case-sensitive; only the campaign-level "and"/"or" operator is lowercased first.
     */
    private String opEquals = "equals";
    private String opNotEquals = "!=";
    private String opContains = "contains";
    private String opNotContains = "not cont";
    private String opGreater = ">";
    private String opGreaterEquals = ">=";
    private String opLess = "<";
    private String opLessEquals = "<=";
    private String opExists = "exists";
    /**
     * Ids ever passed to showCampaign; while a view with a campaign exists, handleEvent ignores a
     * match whose id is in this set.
     */
    private Set<Integer> displayedNotificationIds = new HashSet<>();
    private Set<Integer> expandedNotificationIds = new HashSet<>();
    /**
     * Ids whose view was GONE when an activity paused; onActivityResumed does not bring those
     * back.
     */
    private Set<Integer> hiddenNotificationIds = new HashSet<>();
    private Context context;

    /**
     * The application context kept here is used for preferences and for the exit-push intent.
     */
    private InAppManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        this.context = application.getApplicationContext();
    }

    /**
     * The cast rethrows as a ClassCastException with a message when the context is not an
     * Activity; the result is the window's android.R.id.content frame that campaign views are
     * added to.
     */
    private View findContentView(Context context) {
        Activity activity;
        try{
           activity  = (Activity) context;
        }catch (ClassCastException ex){
            throw new ClassCastException("Please provide an Activity context for this InApp.");
        }
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Later calls return the existing instance and ignore the argument. A JSON error while loading
     * or pruning is logged, and the instance is still returned.
     */
    public static InAppManager getInstance(Application application) {
        if (InAppManager.instance != null) {
            return InAppManager.instance;
        }

        InAppManager.instance = new InAppManager(application);

        try {
            InAppManager.instance.loadCampaigns();
            InAppManager.instance.removeExpiredCampaigns();
        } catch (JSONException ex) {
            SdkUtils.log(LogLevel.DEBUG, logTag, "JSONException in loading/deleting campaign: %s", ex);
        }

        return InAppManager.instance;
    }

    /**
     * May be called from a pool thread by handleEvent, so every view operation is posted to the
     * activity's UI thread.
     */
    private void showCampaign(final Activity activity, final JSONObject campaign) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        displayedNotificationIds.add(campaign.optInt("notificationId"));
                        InAppView v = new InAppView(activity);
                        v.bind(campaign);
                        android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        v.setLayoutParams(layoutParams);

                        // A view that is still attached is detached before being replaced, and the
                        // event is logged on that old view first.
                        if (currentView != null && currentView.getParent() != null) {
                            currentView.logEvent("qg_inapp_displayed");
                            ((ViewGroup) currentView.getParent()).removeView(currentView);
                        }

                        // currentView must be set before attachView, because addCurrentView adds
                        // currentView rather than v.
                        currentView = v;
                        markAsShown(campaign);

                        attachView(activity);

                    } catch (Exception ex) {
                        SdkUtils.log(LogLevel.DEBUG, logTag, "Exception in displaying campaign - %s", ex);
                    }
                }
            });
        } catch (Exception ex) {
            SdkUtils.log(LogLevel.DEBUG, logTag, "Exception in displaying campaign - %s", ex);
        }
    }

    /**
     * Compares the parameter value against the condition value.
     */
    private boolean compareDoubles(String operator, double conditionValue, double paramValue) {

        if (operator.equals(opGreater)) {
            return (paramValue > conditionValue);
        } else if (operator.equals(opGreaterEquals)) {
            return (paramValue >= conditionValue);
        } else if (operator.equals(opLess)) {
            return (paramValue < conditionValue);
        } else if (operator.equals(opLessEquals)) {
            return (paramValue <= conditionValue);
        } else if (operator.equals(opEquals)) {
            return (conditionValue == paramValue);
        } else if (operator.equals(opNotEquals)) {
            return (conditionValue != paramValue);
        }

        return false;
    }

    /**
     * Compares the parameter value against the condition value.
     */
    private boolean compareLongs(String operator, long conditionValue, long paramValue) {

        if (operator.equals(opGreater)) {
            return (paramValue > conditionValue);
        } else if (operator.equals(opGreaterEquals)) {
            return (paramValue >= conditionValue);
        } else if (operator.equals(opLess)) {
            return (paramValue < conditionValue);
        } else if (operator.equals(opLessEquals)) {
            return (paramValue <= conditionValue);
        } else if (operator.equals(opEquals)) {
            return (conditionValue == paramValue);
        } else if (operator.equals(opNotEquals)) {
            return (conditionValue != paramValue);
        }

        return false;
    }

    /**
     * Matching ignores case: "contains" with condition "Shoe" and parameter "Red SHOES" gives
     * true. Ordering operators such as ">" give false.
     */
    private boolean compareStrings(String operator, String conditionValue, String paramValue) {
        boolean containsLower = paramValue.toLowerCase().contains(conditionValue.toLowerCase());

        if (operator.equals(opContains)) {
            return containsLower;
        } else if (operator.equals(opNotContains)) {
            return !containsLower;
        } else if (operator.equals(opEquals)) {
            return conditionValue.toLowerCase().equals(paramValue.toLowerCase());
        } else if (operator.equals(opNotEquals)) {
            return !conditionValue.toLowerCase().equals(paramValue.toLowerCase());
        }

        return false;
    }

    /**
     * The event name must equal the campaign's "eventName" exactly, including case. With "and",
     * every condition must match; with "or", one is enough. For "or" with conditions that give
     * false and false, the result is false. Any other operator value evaluates every condition and
     * still returns true.
     */
    private boolean matchesCampaignConditions(String eventName, JSONObject campaign, JSONObject eventData) throws JSONException {
        if (!campaign.optString("eventName").equals(eventName)) {
            return false;
        }

        String operator = campaign.optString("operator");

        // A missing operator lets the event name alone decide.
        if (operator == null || operator.equals("")) {
            return true;
        }

        operator = operator.toLowerCase();
        JSONArray conditions = campaign.optJSONArray("conditions");
        if (conditions == null || conditions.length() == 0) {
            // Good to fire if there are no other conditions
            return true;
        }

        for (int index = 0; index < conditions.length(); index++) {
            JSONObject condition = conditions.getJSONObject(index);

            boolean comparisonResult = matchesCondition(eventData, condition);
            if (operator.equals("and")) {
                if (!comparisonResult) {
                    // We do not have to continue if the comparison returns false
                    return false;
                }
            } else if (operator.equals("or")) {
                if (comparisonResult) {
                    // One matching condition is enough
                    return true;
                }
            }
        }

        // No condition matched for "or"
        if (operator.equals("or")) {
            return false;
        }
        
        // If all the comparisons passed
        return true;
    }

    /**
     * Only equality and inequality apply to booleans; any other operator gives false.
     */
    private boolean compareBooleans(String operator, boolean conditionValue, boolean paramValue) {

        if (operator.equals(opEquals)) {
            return (conditionValue == paramValue);
        } else if (operator.equals(opNotEquals)) {
            return (conditionValue != paramValue);
        }

        return false;
    }

    /**
     * Returns false when there is no event data. The "param" and "op" fields default to empty
     * strings when missing.
     */
    private boolean matchesCondition(JSONObject eventData, JSONObject condition) throws JSONException {
        if (eventData == null) {
            QG qg = QG.getInstance(this.context);
            qg.logEvent("inapp_param_missing");
            return false;
        }else{
            String paramName = condition.optString("param", "");
            String operator = condition.optString("op", "");
            // Checks whether the parameter exists
            if (operator.equals(opExists)) {
                // "exists" checks only that the key is present, whatever its value.
                return eventData.has(paramName);
            } else {
                Object conditionValue = condition.opt("value");
                Object paramValue = eventData.opt(paramName);

                // If it is int or long
                if ((conditionValue instanceof Integer || conditionValue instanceof Long)
                        && (paramValue instanceof Integer || paramValue instanceof Long)) {
                    long conValue = ((Number) conditionValue).longValue();
                    long paramValueLong = ((Number) paramValue).longValue();
                    return compareLongs(operator, conValue, paramValueLong);
                } // If it is float or double
                else if ((conditionValue instanceof Float || conditionValue instanceof Double)
                        && paramValue instanceof Number) {

                    double conValue = ((Number) conditionValue).doubleValue();
                    double paramValueDouble = ((Number) paramValue).doubleValue();

                    return compareDoubles(operator, conValue, paramValueDouble);
                } else if (conditionValue instanceof Boolean && paramValue instanceof Boolean) {
                    boolean conValue = (boolean) conditionValue;
                    boolean paramValueBoolean = (boolean) paramValue;

                    return compareBooleans(operator, conValue, paramValueBoolean);
                } else if (conditionValue instanceof String && paramValue instanceof String) {
                    return compareStrings(operator, condition.getString("value"), eventData.getString(paramName));
                }
            }
            return false;
        }

    }

    /**
     * Walks the campaigns in key iteration order and returns the first eligible match, or null. A
     * campaign without "startTime" or "whenCond" throws, which ends the whole search in
     * handleEvent.
     */
    private JSONObject getMatchingCampaign(String eventName, JSONObject eventData) throws JSONException {
        SdkUtils.log(LogLevel.DEBUG, logTag, "getMatchingCampaign called");
        if (campaigns != null) {
            Iterator<String> keys = campaigns.keys();
            String key;
            JSONObject campaign;
            while (keys.hasNext()) {
                key = keys.next();
                campaign = campaigns.getJSONObject(key);

                if (campaign.getLong("startTime") > SdkUtils.currentTime()) {
                    // Campaign has not started yet
                    continue;
                }

                // showOnce defaults to true, so a campaign that does not set it is skipped once it
                // has been shown.
                boolean showOnce = campaign.optBoolean("showOnce", true);
                boolean shown = campaign.optBoolean("shown", false);
                if (showOnce && shown) {
                    continue;
                }

                // -1 means no limit. With maxNumTimesToShow 3 and numTimesShown 3, the campaign is
                // skipped.
                int maxNumTimesToShow = campaign.optInt("maxNumTimesToShow", -1);
                int numTimesShown = campaign.optInt("numTimesShown", -1);
                if (maxNumTimesToShow != -1 && maxNumTimesToShow <= numTimesShown) {
                    continue;
                }

                boolean matchesConditions = matchesCampaignConditions(eventName, campaign.getJSONObject("whenCond"), eventData);
                if (matchesConditions) {
                    return campaign;
                }
            }

        }
        return null;
    }

    /**
     * Keys are gathered first and removed afterwards, so the map behind the key iterator is not
     * changed while it is walked. A campaign expires only when endTime is strictly earlier than
     * now. The result is saved even when nothing was removed.
     */
    private void removeExpiredCampaigns() throws JSONException {
        Iterator<String> keys = campaigns.keys();
        List<String> keysToRemove = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject campaign = campaigns.getJSONObject(key);

            if (campaign.getLong("endTime") < SdkUtils.currentTime()) {
                // Time to remove the campaign
                keysToRemove.add(key);
            }
        }
        for (int index = 0; index < keysToRemove.size(); index++) {
            campaigns.remove(keysToRemove.get(index));
        }

        saveCampaigns();
    }
    
    /**
     * Records the id of the campaign being attached in dismissedNotificationIds, then adds
     * currentView to the content frame; the context must be an Activity.
     */
    private void addCurrentView(final Context context) {

        if (currentView != null && currentView.campaign != null) {
            dismissedNotificationIds.add(currentView.campaign.optInt("notificationId"));
        }

        View contentView = findContentView(context);
        ((ViewGroup) contentView).addView(currentView);

    }

    /**
     * The first showing in this process raises numTimesShown, so a stored 1 becomes 2, and a later
     * showing leaves it at 2. "shown" is always set. The campaign is then put back under its key
     * and the whole map is saved.
     */
    private void markAsShown(JSONObject campaign) throws JSONException {
            int notificationId = campaign.getInt("notificationId");
            if (!shownNotificationIds.contains(notificationId)) {
                shownNotificationIds.add(notificationId);
                int numTimesShown = campaign.optInt("numTimesShown", 0);
                numTimesShown += 1;
                campaign.put("numTimesShown", numTimesShown);
            }

            // Replacing the stored notification with the same id
            campaign.put("shown", true);
        QG.getInstance(this.context).setNotificationAndTime(SdkConstants.IN_APP_TYPE, campaign.getInt("notificationId"));

        campaigns.put(Integer.toString(notificationId), campaign);

            saveCampaigns();

    }

    /**
     * An empty stored value becomes "{}". Malformed stored text throws before the assignment, so
     * campaigns keeps its earlier value.
     */
    private void loadCampaigns() throws JSONException {
        String stored = SdkUtils.getString(this.context, SdkConstants.CAMPAIGNS_KEY);
        String jsonCampaigns = "";
        if (stored != jsonCampaigns &&
                !"".equals(stored)) {
            jsonCampaigns = stored;
        } else {
            jsonCampaigns = "{}";
        }
        InAppManager.campaigns = new JSONObject(jsonCampaigns);
    }

    /**
     * A View that already has a parent cannot be added to another ViewGroup, so it is detached
     * first.
     */
    private void attachView(final Context context) {
        if (currentView.getParent() != null) {
            // Check if currentView is already added
            ((ViewGroup) currentView.getParent()).removeView(currentView);
        }
        addCurrentView(context);
    }

    /**
     * The icon is downloaded first. Background images are then fetched for "hero", "body" and
     * "actions" under "fbCreative"."fb_push_card", but only where the background "_type" is
     * "Image", ignoring case. An IOException reaches storeCampaign, which then leaves the campaign
     * unstored.
     */
    private void downloadResources(JSONObject campaign) throws IOException {
        // Icon
        String icon = campaign.optString("icon");
        ResourceDownloader.download(this.context, icon, SdkConstants.RESOURCE_DIRECTORY);

        // Images
        JSONObject fbCreative = campaign.optJSONObject("fbCreative");
        if (fbCreative == null) {
            // Without this creative only the icon is downloaded
            return;
        }

        JSONObject pushCard = fbCreative.optJSONObject("fb_push_card");
        if (pushCard == null) {
            // No fb_push_card object
            return;
        }

        String[] keys = new String[]{"hero", "body", "actions"};
        for (int index = 0; index < keys.length; index++) {
            JSONObject jsonObject = pushCard.optJSONObject(keys[index]);
            if (jsonObject == null) {
                continue;
            }

            JSONObject bgJsonObject = jsonObject.optJSONObject("background");
            if (bgJsonObject != null) {
                String type = bgJsonObject.optString("_type");
                if ("Image".equalsIgnoreCase(type)) {
                    // A background image object
                    ResourceDownloader.download(this.context, bgJsonObject.optString("url"), SdkConstants.RESOURCE_DIRECTORY);
                }
            }
        }
    }

    /**
     * False only when the activity's canonical class name was registered through hideInActivity.
     */
    private boolean shouldShowInActivity(Activity activity) {
            String name = activity.getClass().getCanonicalName();
            SdkUtils.log(LogLevel.DEBUG, InAppManager.logTag, "hideShowInApp: " + name);
            return (hiddenActivities.contains(name) ? false : true);
    }

    /**
     * Writes the whole campaigns map as JSON text; any failure in the write is logged and not
     * rethrown.
     */
    private void saveCampaigns() {
            if (campaigns == null) {
                SdkUtils.log(LogLevel.DEBUG, logTag, "`campaigns` are null");
            }
            
            try {
                    SdkUtils.save(SdkConstants.CAMPAIGNS_KEY, campaigns.toString(), context);
            } catch (Exception ex) {
                    SdkUtils.log(LogLevel.DEBUG, logTag, "Exception - %s", ex);
            }
                    
    }

    /**
     * Replays the created, started and resumed callbacks in the platform's order for an activity
     * passed in directly, so it becomes currentActivity and any current view is shown in it.
     */
    void onActivityVisible(Activity activity) {
        onActivityCreated(activity, null);
        onActivityStarted(activity);
        onActivityResumed(activity);
    }

    
    /**
     * Nothing is shown when no campaign matches, when there is no current activity, when that
     * activity is hidden, or when the matched id was already displayed while a campaign view
     * exists. Any failure is logged or printed and not rethrown.
     */
    void handleEvent(final String eventName, final JSONObject eventData) {
        try {
            final JSONObject campaign = getMatchingCampaign(eventName, eventData);

            SdkUtils.log(LogLevel.DEBUG, logTag, "campaigns matched: %s", campaign);
            if (campaign == null || currentActivity == null) {
                return;
            }

            if (!shouldShowInActivity(currentActivity)) {
                return;
            }
            if(currentView!=null && currentView.campaign !=null  && displayedNotificationIds.contains(campaign.optInt("notificationId"))
            ) {
                return;
            }

            // Carries the current card's vertical position into the new campaign under "margin".
            if(currentView!=null && currentView.cardView!=null){
                campaign.put("margin", currentView.cardView.getY() );
            }
            AsyncTask task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {

                    try {
                        // A delayInSeconds of 3 gives a 3000 ms sleep on a pool thread.
                        // currentActivity is read after the sleep, so the campaign goes to
                        // whichever activity is current at that point.
                        java.lang.Thread.sleep(campaign.optInt("delayInSeconds", 0) * 1000);

                        showCampaign(currentActivity, campaign);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException ex) {
            SdkUtils.log(LogLevel.DEBUG, logTag, "JSONException in loading campaign - %s", ex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Merges an incoming campaign with the stored one under the same id. The stored shown flag and
     * count carry over. An incoming messageNo lower than the stored one is ignored: stored 5 and
     * new 4 is dropped, while new 5 or 6 replaces it. With no stored entry, MIN_VALUE lets any
     * messageNo through. A stored entry without "messageNo" throws to the caller.
     */
    void storeCampaign(JSONObject campaign) throws JSONException {
            SdkUtils.log(LogLevel.DEBUG, logTag, "campaign --- %s", campaign);
            String key = Integer.toString(campaign.getInt("notificationId"));
            if (campaigns == null) {
                    campaigns = new JSONObject();
            }
            JSONObject existingCampaign = campaigns.optJSONObject(key);
            boolean shown = false;
            int numTimesShown = 0;
            int messageNoGiven = Integer.MIN_VALUE;
            if (existingCampaign != null) {
                shown = existingCampaign.optBoolean("shown", false);
                numTimesShown = existingCampaign.optInt("numTimesShown", 0);
                messageNoGiven = existingCampaign.getInt("messageNo");
            }

            // Keep the stored campaign if its message number is greater than the new one
            if(messageNoGiven > campaign.getInt("messageNo")) {
                return;
            }

            campaign.put("shown", shown);
            campaign.put("numTimesShown", numTimesShown);

            try {
                    // Resources are downloaded before the put, so a failed download leaves the
                    // earlier entry in place; the prune that follows also saves the map.
                    downloadResources(campaign);
                    campaigns.put(key, campaign);
                    removeExpiredCampaigns();
            } catch (IOException ex) {
                SdkUtils.log(LogLevel.DEBUG, logTag, "FetchingResourcesException - %s", ex);
            }
    }

    /**
     * Affects later events and resumes only; a view already attached in this activity stays where
     * it is.
     */
    void hideInActivity(Activity activity) {
        String name = activity.getClass().getCanonicalName();
        SdkUtils.log(LogLevel.DEBUG, logTag, "hideShowInApp: " + name);

        if (!hiddenActivities.contains(name)) {
            hiddenActivities.add(name);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SdkUtils.log(LogLevel.DEBUG, logTag, "activity created - " + activity.getClass().getSimpleName());

    }

    /**
     * Clears the reference only when the destroyed activity is the one tracked, since another
     * activity may already have replaced it.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        SdkUtils.log(LogLevel.DEBUG, logTag, "activity destroyed: " + activity.getClass().getSimpleName());

        if(currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * A view hidden with GONE at pause time has its id recorded, so onActivityResumed will not
     * show that campaign again.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        this.activityName = activity.getClass().getSimpleName();
        if(currentView!= null && currentView.getVisibility() == View.GONE && currentView.campaign !=null) {
            hiddenNotificationIds.add(currentView.campaign.optInt("notificationId"));
        }
        SdkUtils.log(LogLevel.DEBUG, logTag, "activity paused: " + activity.getClass().getSimpleName());
    }

    /**
     * Rebuilds the current campaign in the resumed activity unless that activity is hidden or the
     * campaign was hidden at pause time.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        this.activityName = activity.getClass().getSimpleName();
        currentActivity = activity;

            // Show the current campaign again in the resumed activity
            if (currentView != null && shouldShowInActivity(activity) && currentView.campaign != null && !hiddenNotificationIds.contains(currentView.campaign.optInt("notificationId"))) {
                try {
                    // A copy made through its JSON text, so the "expanded" and "margin" edits
                    // below do not touch the view's own campaign object.
                    JSONObject campaign = new JSONObject(currentView.campaign.toString());

                    // The first resume with "expanded" true shows it expanded and records the id,
                    // and every later resume forces "expanded" to false.
                    if(expandedNotificationIds.contains(campaign.optInt("notificationId"))){
                        campaign.put("expanded", false);
                    }

                    if(campaign.optBoolean("expanded", false)){
                        expandedNotificationIds.add(campaign.optInt("notificationId"));
                    }


                    if(currentView.cardView!=null)
                    campaign.put("margin", currentView.cardView.getY() );

                    showCampaign(activity, campaign);
                } catch (JSONException ex) {
                    SdkUtils.log(LogLevel.DEBUG, logTag, "JSONException in displaying campaign: %s", ex);
                }
            }
            SdkUtils.log(LogLevel.DEBUG, logTag, "activity resumed: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        SdkUtils.log(LogLevel.DEBUG, logTag, "activity started: " + activity.getClass().getSimpleName());
        this.activityName = activity.getClass().getSimpleName();
        this.currentActivity = activity;
    }

    /**
     * Runs once per stored flag: when the stopped activity is the one last named by a start,
     * resume or pause, and the first-launch flag is still true, the flag is cleared. A stored
     * exit-push message is then enqueued for NotificationJobIntentService. Errors are logged.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        try {
                SdkUtils.log(LogLevel.DEBUG, logTag, "activity stopped: " + activity.getClass().getSimpleName());
                SdkUtils.log(LogLevel.DEBUG, logTag, "mActivityName: " + this.activityName);
                SdkUtils.log(LogLevel.DEBUG, logTag, "First app launch: " + SdkUtils.getBoolean(activity, SdkConstants.FIRST_APP_LAUNCH_KEY, true));
                if (this.activityName.equals(activity.getClass().getSimpleName()) && SdkUtils.getBoolean(activity, SdkConstants.FIRST_APP_LAUNCH_KEY, true)) {
                    SdkUtils.save(SdkConstants.FIRST_APP_LAUNCH_KEY, false, activity);
                    String exitPush = SdkUtils.getString(activity, SdkConstants.FIRST_EXIT_PUSH_KEY);

                    if (!exitPush.isEmpty()) {
                        Intent intent = new Intent(this.context, NotificationJobIntentService.class);
                        intent.setAction(SdkConstants.ACTION_FIRST_EXIT_PUSH);
                        Bundle extras = new Bundle();
                        SdkUtils.log(LogLevel.DEBUG, logTag, "message: %s", exitPush);
                        extras.putString("message", exitPush);
                        intent.putExtras(extras);
                        NotificationJobIntentService.enqueue(this.context, intent);
                        SdkUtils.log(LogLevel.DEBUG, logTag, "enqueued the first exit push");
                    }
                }
        } catch (Exception ex) {
                SdkUtils.log(LogLevel.DEBUG, logTag, "Exception: " + ex);
        }
    }
}
