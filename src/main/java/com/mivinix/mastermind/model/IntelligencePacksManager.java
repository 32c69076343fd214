/*
 * Supplies a fixed catalogue of four membership-backed packs and handles their registration,
 * membership request and removal through the shared message queue, reporting each outcome to
 * registered listeners. Registering sends a passcode-authenticated request. When the server
 * returns a VALID authentication status, the passcode is stored in default shared preferences
 * under the membership type's initials. Removal deletes that key after an OK response. Membership
 * state is read from MembershipsManager, and its change callbacks are relayed to listeners as
 * onMembershipChanged. A single process-wide instance is created lazily and subscribes to
 * MembershipsManager in its constructor.
 */
package com.mivinix.mastermind.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.datatype.ResponseData;
import com.velvino.common.model.api.MembershipType;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.model.auth.AuthenticationInfo;
import com.velvino.common.model.auth.AuthenticationStatus;
import com.velvino.common.model.auth.PasscodeCredentials;
import com.velvino.common.model.auth.Provider;
import com.velvino.common.model.auth.registration.MembershipRegistrationData;
import com.velvino.common.model.auth.registration.RegistrationHelper;
import com.velvino.common.model.auth.response.MembershipRegistrationResponseData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IntelligencePacksManager implements MembershipsManager.MembershipsChangeListener {

    private static final String TAG = IntelligencePacksManager.class.getSimpleName();
    private static IntelligencePacksManager instance;
    private final SharedPreferences sharedPreferences;
    private final Context context;
    /**
     * A plain HashSet, so registering the same object twice keeps one entry and it is notified
     * once; the notify methods iterate over a copy, so a callback may unregister itself during
     * delivery.
     */
    private Set<IntelligencePacksManagerListener> listeners;

    private final String PREF_SUFFIX = "IntelligencePack.";
    /**
     * Held only in memory and never persisted; it starts null, so getCurrentlySelectedPack returns
     * null until the setter is called.
     */
    private IntelligencePack currentlySelectedPack = null;

    private static final Object lock = new Object();

    /**
     * Keeps the application context and registers with MembershipsManager, creating that singleton
     * if it does not exist yet; from then on membership changes arrive in onMembershipsChanged.
     */
    private IntelligencePacksManager(Context applicationContext) {
        listeners = new HashSet<>();
        this.context = applicationContext.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        MembershipsManager.getInstance(context).registerListener(this);
    }

    /**
     * Double-checked creation under the shared lock, so concurrent first calls build one manager;
     * on later calls the context argument is ignored and the existing instance is returned.
     */
    public static IntelligencePacksManager getInstance(Context applicationContext) {
        if(instance == null) {
            synchronized (lock) {
                if(instance == null) {
                    instance = new IntelligencePacksManager(applicationContext);
                }
            }
        }
        return instance;
    }

    public void registerListener(IntelligencePacksManagerListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(IntelligencePacksManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Builds a new list of four packs on every call, in the order developer, designer, sales,
     * marketing; IntelligencePack does not override equals, so packs from two calls never compare
     * equal.
     */
    public  List<IntelligencePacksManager.IntelligencePack> getAvailableIntelligencePacks() {
        List<IntelligencePacksManager.IntelligencePack> intelligencePacks = new ArrayList<>(4);

        IntelligencePacksManager.IntelligencePack software = new IntelligencePacksManager.IntelligencePack(
                MembershipType.DEVELOPER_PREVIEW,
                "Software Developer Intelligence Pack",
                "For software developers, Mastermind intelligently stitches together all the tools you use on a daily basis, allowing you to streamline your coding process just by using your voice.",
                R.drawable.teams_software);
        intelligencePacks.add(software);

        IntelligencePacksManager.IntelligencePack design = new IntelligencePacksManager.IntelligencePack(
                MembershipType.DESIGNER_PREVIEW,
                "Design Professional Intelligence Pack",
                "As a UI/UX Designer, Mastermind will allow you to streamline your collaboration process with other designers by just by using your voice.",
                R.drawable.teams_design);
        intelligencePacks.add(design);

        IntelligencePacksManager.IntelligencePack sales = new IntelligencePacksManager.IntelligencePack(
                MembershipType.SALES_PREVIEW,
                "Sales Professional Intelligence Pack",
                "Close more sales deals and ask for the latest sales stats across all the tools you use in the sales pipeline.",
                R.drawable.teams_sales);
        intelligencePacks.add(sales);

        IntelligencePacksManager.IntelligencePack marketing = new IntelligencePacksManager.IntelligencePack(
                MembershipType.MARKETING_PREVIEW,
                "Marketing Professional Intelligence Pack",
                "As a marketing professional, query the latest marketing campaigns that you have launched.",
                R.drawable.teams_marketing);
        intelligencePacks.add(marketing);

        return intelligencePacks;
    }

    /**
     * getMemberships refreshes the cached value from preferences; isMember then reads them again
     * and scans for the pack's type, returning false when nothing valid is stored.
     */
    public boolean isPackRegistered(IntelligencePack intelligencePack) {
        MembershipsManager membershipsManager = MembershipsManager.getInstance(context);
        membershipsManager.getMemberships();
        return membershipsManager.isMember(intelligencePack.membershipType);
    }

    /**
     * Returns at once and reports later through onRegistrationCompleted, handing position back
     * unchanged so a caller can tell which item started the attempt.
     */
    public void registerPack(IntelligencePack membershipType, String passCode, int position) {

        // The passcode is wrapped as self-provided credentials and sent with a fresh unique id and
        // the pack's membership type.
        AuthenticationInfo authData = new AuthenticationInfo(Provider.SELF, new PasscodeCredentials(passCode));
        OutgoingMessage<MembershipRegistrationData> outgoingMessage = RegistrationHelper.createRegisterMembershipRequest(
                UniqueIdCreator.getInstance(context).getUniqueString(), authData, membershipType.getMembershipType());
        MessageQueue.getInstance(context).onOutgoingMessage(outgoingMessage, new ResponseListener() {
            @Override
            public void onResponse(ResponseData data) {
                // A null response or any non-OK code is reported as an invalid code; this includes
                // the UNAUTHORIZED and PRECONDITION_REQUIRED codes the queue returns when the user
                // is signed out or offline.
                if(data == null || data.getResponseCode() != ResponseCode.OK) {
                    Log.d(TAG, "handleRegistrationResponse -  AuthenticationStatus is not valid, " + "Invalid code");
                    notifyRegistrationListeners(false,"Invalid code", position);
                    return;
                }
                String dataJSON = data.getBody();
                try {
                    MembershipRegistrationResponseData responseData = new MembershipRegistrationResponseData(new JSONObject(dataJSON));
                    // Only a VALID status counts as success, and only then is the passcode saved,
                    // so that getCodeForPack can return it later.
                    if(responseData.getAuthenticationStatus() == AuthenticationStatus.VALID) {

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // apply writes to disk in the background, but the in-memory preferences
                        // already hold the passcode when listeners are notified on the next line.
                        editor.putString(membershipType.getMembershipType().getInitials(), passCode).apply();

                        notifyRegistrationListeners(true, "Success", position);
                    }else {
                        // Any other status is reported to listeners using that status's name as
                        // the message.
                        String message = responseData.getAuthenticationStatus().getName();
                        Log.d(TAG, "handleRegistrationResponse -  AuthenticationStatus is not valid, " + message);
                        notifyRegistrationListeners(false,message, position);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "handleRegistrationResponse -  failed to parse ResponseData, "+dataJSON, e);
                    notifyRegistrationListeners(false,"Response Format Error", position);
                }
            }
        });
    }

    /**
     * Asks the server to grant the pack's membership; listeners learn only whether the response
     * code was OK.
     */
    public void requestIntelligencePack(IntelligencePack intelligencePack) {

        OutgoingMessage<MembershipRegistrationData> outgoingMessage = RegistrationHelper.createRequestMembershipRequest(
                UniqueIdCreator.getInstance(context).getUniqueString(), intelligencePack.getMembershipType());
        MessageQueue.getInstance(context).onOutgoingMessage(outgoingMessage, new ResponseListener() {
            @Override
            public void onResponse(ResponseData data) {
                notifyRequestListeners(data.getResponseCode() == ResponseCode.OK);
            }
        });
    }

    /**
     * On OK the stored passcode is removed with a synchronous commit before listeners hear of
     * success; any other code leaves the passcode in place.
     */
    public void unregisterPack(IntelligencePack intelligencePack) {

        OutgoingMessage<MembershipRegistrationData> outgoingMessage = RegistrationHelper.createRemoveRegisteredMembershipRequest(
                UniqueIdCreator.getInstance(context).getUniqueString(), intelligencePack.getMembershipType());
        MessageQueue.getInstance(context).onOutgoingMessage(outgoingMessage, new ResponseListener() {
            @Override
            public void onResponse(ResponseData data) {
                if(data.getResponseCode() == ResponseCode.OK) {
                    sharedPreferences.edit().remove(intelligencePack.getMembershipType().getInitials()).commit();
                    notifyUnregistrationListeners(true);
                }else {
                    notifyUnregistrationListeners(false);
                }
            }
        });
    }

    /**
     * Returns the passcode saved by a successful registerPack, or an empty string if none was
     * saved or unregisterPack removed it.
     */
    public String getCodeForPack(IntelligencePack intelligencePack) {
        return sharedPreferences.getString(intelligencePack.getMembershipType().getInitials(), "");
    }

    public IntelligencePack getCurrentlySelectedPack() {
        return currentlySelectedPack;
    }

    public void setCurrentlySelectedPack(IntelligencePack intelligencePack) {
        currentlySelectedPack = intelligencePack;
    }

    public void clearCurrentlySelectedPack() {
        currentlySelectedPack = null;
    }

    /**
     * Each notifier copies the listener set first, so callbacks can register or unregister during
     * delivery, and catches exceptions per listener, so one failing listener does not stop the
     * others.
     */
    private void notifyRegistrationListeners(boolean success, String details, int position){
        Set<IntelligencePacksManagerListener>  copy = new HashSet<>(listeners);
        for(IntelligencePacksManagerListener l : copy) {
            try {
                l.onRegistrationCompleted(success, details, position);
            }catch(Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    private void notifyRequestListeners(boolean success){
        Set<IntelligencePacksManagerListener>  copy = new HashSet<>(listeners);
        for(IntelligencePacksManagerListener l : copy) {
            try {
                l.onRequestCompleted(success);
            }catch(Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    private void notifyUnregistrationListeners(boolean success){
        Set<IntelligencePacksManagerListener>  copy = new HashSet<>(listeners);
        for(IntelligencePacksManagerListener l : copy) {
            try {
                l.onUnregistrationCompleted(success);
            }catch(Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    private void notifyListeners(){
        Set<IntelligencePacksManagerListener>  copy = new HashSet<>(listeners);
        for(IntelligencePacksManagerListener l : copy) {
            try {
                l.onMembershipChanged();
            }catch(Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Called by MembershipsManager after setMemberships stores a valid set; the change is passed
     * on to this manager's own listeners.
     */
    @Override
    public void onMembershipsChanged() {
        notifyListeners();
    }


    /**
     * Registration, request and unregistration callbacks come from the queue's response listener,
     * which may run synchronously inside the calling method, for example when the user is not
     * signed in or the device is offline.
     */
    public interface IntelligencePacksManagerListener {
        void onRegistrationCompleted(boolean success, String responseMessage, int position);
        void onRequestCompleted(boolean success);
        void onUnregistrationCompleted(boolean success);
        void onMembershipChanged();
    }

    /**
     * Value holder pairing a membership type with display text and a drawable resource id; only
     * the image id is final, and the other fields are package-visible.
     */
    public static class IntelligencePack {
        MembershipType membershipType;
        String name;
        String description;
        private final int imgResource;

        public IntelligencePack(MembershipType membershipType, String name, String description, int imgResource) {
            this.membershipType = membershipType;
            this.name = name;
            this.description = description;
            this.imgResource = imgResource;
        }

        public String getName() {
            return name;
        }

        public MembershipType getMembershipType() {
            return membershipType;
        }


        public String getDescription() {
            return description;
        }

        public int getImageResource() {
            return imgResource;
        }
    }

}
