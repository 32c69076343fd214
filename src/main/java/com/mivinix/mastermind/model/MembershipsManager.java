/*
 * Keeps the user's memberships both as a JSON string in default shared preferences and in a cached
 * field, and answers membership and capability queries from them. setMemberships stores only a
 * non-null set that passes isValid, then notifies change listeners. getMemberships re-reads
 * preferences on every call and replaces the cache only with a valid parsed value. An invalid or
 * unparsable stored entry therefore leaves the previous cache in place.
 */
package com.mivinix.mastermind.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.velvino.common.model.api.Capability;
import com.velvino.common.model.api.Membership;
import com.velvino.common.model.api.MembershipType;
import com.velvino.common.model.api.Memberships;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipsManager {

    public static final String PREF_MEMBERSHIPS = "pref_memberships";
    private static final Object lock = new Object();
    private static volatile MembershipsManager INSTANCE = null;
    private final SharedPreferences sharedPreferences;
    private Context context;
    private Memberships memberships;
    /**
     * Notification iterates over a copy of this set, so listeners may register or unregister from
     * inside a callback.
     */
    private Set<MembershipsChangeListener> listeners = new HashSet<>();

    private MembershipsManager(Context context) {
        this.context = context.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Loads any stored memberships so the cache is filled before the first query; it stays
        // null when nothing valid is stored.
        memberships = getMemberships();
    }

    public static MembershipsManager getInstance(Context context) {
        if(INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new MembershipsManager(context);
                }
            }
        }
        return INSTANCE;
    }

    public void setMemberships(Memberships mems) {
        if(mems != null && mems.isValid()) {
            String json = mems != null ? mems.toJSONObject().toString() : "" ;
            // commit writes synchronously, so the listeners notified below and any later
            // getMemberships call see the new value.
            sharedPreferences.edit().putString(PREF_MEMBERSHIPS, json).commit();
            memberships = mems;
            notifyListeners();
        }
    }

    public Memberships getMemberships() {
        String jsonString = sharedPreferences.getString(PREF_MEMBERSHIPS, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                Memberships membershipsO = (new Memberships(new JSONObject(jsonString)));
                Log.e("ContentValues", membershipsO.toJSONObject().toString());
                if(membershipsO.isValid()) {
                    memberships = membershipsO;
                }
            } catch (JSONException e) {
                Log.e("ContentValues", "getMemberships: ", e);
            }
        }
        return memberships;
    }

    /**
     * Reads only the cached field, without re-reading preferences, and returns false when no
     * memberships are cached.
     */
    public boolean hasPermission(Capability capability) {
        return memberships != null ? memberships.getCapabilities().getCapabilityStatus(capability).isHasPermission() : false;
    }

    public void registerListener(MembershipsChangeListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(MembershipsChangeListener listener) {
        listeners.remove(listener);
    }
    /**
     * A user counts as paid only when one of the stored memberships has type BETA_INSTANT_ACCESS.
     */
    public boolean isPaidUser() {
        boolean retVal = false;
        Memberships current = getMemberships();
        // No stored memberships means no paid membership
        if (current == null) {
            return retVal;
        }
        List<Membership> mems = current.getMemberships();
        for (Membership membership : mems) {
            if (membership.getType() == MembershipType.BETA_INSTANT_ACCESS) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Linear scan of the freshly read memberships; the first membership whose type matches returns
     * true.
     */
    public boolean isMember(MembershipType membershipType) {
        boolean isMember = false;
        Memberships current = getMemberships();
        if (current == null) {
            return isMember;
        }
        List<Membership> mems = current.getMemberships();
        for(Membership membership : mems) {
            if(membership.getType() == membershipType) {
                isMember = true;
                break;
            }
        }
        return isMember;
    }

    /**
     * An exception from one listener is logged and does not stop delivery to the rest.
     */
    private void notifyListeners() {
        Set<MembershipsManager.MembershipsChangeListener> copy = new HashSet<>(listeners);
        for(MembershipsManager.MembershipsChangeListener l : copy) {
            try {
                l.onMembershipsChanged();
            }catch(Exception e) {
                Log.e("TAG", Log.getStackTraceString(e));
            }
        }
    }

    public interface MembershipsChangeListener {
        void onMembershipsChanged();
    }

}
