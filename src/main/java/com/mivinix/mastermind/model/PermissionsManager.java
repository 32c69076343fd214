/*
 * Defines the app's permissions and reports whether each one is granted. Each permission is built
 * once as a static constant by a chained builder. The single shared manager indexes them by
 * numeric id and also keeps a separate ordered list used at launch. Ordinary runtime permissions
 * are checked with ContextCompat.checkSelfPermission, while special-access ones ask a checker
 * callback tied to a Settings screen action. Callers get lists filtered by device capability and
 * grant state, or look a permission up by name, comma-separated names or id. Listeners are told
 * when permissionChanged is called, and the class also stores an unlock flag and starts the
 * battery-optimization and extra call and SMS requests.
 */
package com.mivinix.mastermind.model;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.mivinix.mastermind.ui.custom.CustomToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

public class PermissionsManager {
    /**
     * Preference key that setUnlockPhonePermission writes and isUnlockGranted reads from the
     * default shared preferences.
     */
    public final static String PREF_UNLOCK_PHONE = "unlock_phone";

    /**
     * Keywords recognised by getRequestedPermissions; meeting either one ends parsing and returns
     * a whole ungranted list instead of the named ones.
     */
    public final static String ALL = "all";
    public final static String LAUNCH = "launch";

    private static final String TAG = PermissionsManager.class.getSimpleName();
    /**
     * Monitor for the double-checked locking in getInstance; because INSTANCE is volatile, a
     * thread that sees it non-null also sees a fully built manager.
     */
    private static final Object lock = new Object();
    private static volatile PermissionsManager INSTANCE = null;

    /**
     * Special-access permission with no runtime identifier: it is granted on the notification
     * listener settings screen and checked by reading the secure setting that lists enabled
     * listeners.
     */
    public final static Permission NOTIFICATIONS_PERMISSION = new PermissionBuilder()
    .headerText("Notifications Permission")
    .name("notifications")
    .uniqueId(1)
    .bodyText("To allow you to get your notifications from anywhere and to get Caller ID we need access " +
            "to your notifications. This is a special permission so please hit the back key after " +
            "you are done.")
    .securePermission(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
        new SecurePermission.PermissionChecker() {
            String enabledListenersKey = "enabled_notification_listeners";
            @Override
            public boolean isGranted(Context context) {
                String enabledListeners = Settings.Secure.getString(context.getContentResolver(), enabledListenersKey);
                String packageName = context.getPackageName();
                // A null setting, meaning no listener is enabled, counts as not granted; otherwise
                // the setting text is searched for this package name with contains.
                return enabledListeners != null && enabledListeners.contains(packageName);
            }
        }
    ).build();

    /**
     * Usage-access special permission; its device capability limits it to API 23 and up, so the
     * capability-filtered lists leave it out on older devices.
     */
    public final static Permission PHONE_USAGE_PERMISSION = new PermissionBuilder()
        .headerText("Data Usage Permission")
        .name("usage")
        .uniqueId(2)
        .bodyText("To allow you to get your data usage for all apps.")
        .securePermission(Settings.ACTION_USAGE_ACCESS_SETTINGS,
            new SecurePermission.PermissionChecker() {
                @Override
                public boolean isGranted(Context context) {
                    boolean granted = false;
                    try {
                        ApplicationInfo applicationInfo = context
                                .getPackageManager()
                                .getApplicationInfo(context.getPackageName(), 0);
                        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                        // checkOpNoThrow reports a mode instead of throwing; only MODE_ALLOWED
                        // counts as granted, so default, ignored or errored modes all read as not
                        // granted.
                        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                applicationInfo.uid, applicationInfo.packageName);
                        granted = (mode == AppOpsManager.MODE_ALLOWED);
                    } catch (PackageManager.NameNotFoundException e) {

                    }

                    // If the package lookup throws NameNotFoundException, granted keeps its
                    // initial false.
                    return granted;
                }
            }).deviceCapability(new DeviceCapability() {
                    @Override
            public boolean isCapable() {
                // Evaluated on each isDeviceCapable call rather than when the permission is built.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            }
        }).build();

    /**
     * Ordinary runtime permission: isUserPermission(true) plus an Android identifier sends
     * isGranted down the checkSelfPermission path. Its uniqueId also serves as its key in the id
     * map and as its number for getPermissionById.
     */
    public final static Permission PHONE_PERMISSION = new PermissionBuilder()
    .androidPermissionIdentifier(Manifest.permission.READ_PHONE_STATE)
            .headerText("Phone Permission")
            .name("phone")
            .uniqueId(3)
            .bodyText("To allow you to make and manage phonecalls we need access to the phone permission.")
            .isUserPermission(true).build();


    public final static Permission CONTACTS_PERMISSION = new PermissionBuilder()
    .androidPermissionIdentifier(Manifest.permission.READ_CONTACTS)
            .headerText("Contacts Permission")
            .name("contacts")
            .uniqueId(4)
            .bodyText("To provide you with correct contact info we need access to your phonebook.")
            .isUserPermission(true)
            .build();

    public final static Permission CALENDAR_PERMISSION = new PermissionBuilder()
    .androidPermissionIdentifier(Manifest.permission.READ_CALENDAR)
            .headerText("Calendar Permission")
            .name("calendar")
            .uniqueId(5)
            .bodyText("To provide you with correct calendar info we need access to your calendar.")
            .isUserPermission(true)
            .build();

    public final static Permission FINE_LOCATION_PERMISSION = new PermissionBuilder()
    .androidPermissionIdentifier(Manifest.permission.ACCESS_FINE_LOCATION)
            .headerText("Location Permission")
            .name("location")
            .uniqueId(6)
            .bodyText("To provide you and your network access to your location we need access to your " +
                    "location. You can choose whether you want to share your location with people in your network.")
            .isUserPermission(true)
            .build();

    public final static Permission SMS_PERMISSION = new PermissionBuilder()
    .androidPermissionIdentifier(Manifest.permission.SEND_SMS)
            .headerText("SMS Permission")
            .name("sms")
            .uniqueId(7)
            .bodyText("To allow you to send text messages we need permission to send SMS messages.")
            .isUserPermission(true)
            .build();

    public final static Permission MICROPHONE_PERMISSION = new PermissionBuilder()
    .androidPermissionIdentifier(Manifest.permission.RECORD_AUDIO)
            .headerText("Microphone Permission")
            .name("microphone")
            .uniqueId(8)
            .bodyText("To allow you to use voice on your phone to perform Mastermind actions.")
            .isUserPermission(true)
            .build();

    public final static Permission STORAGE_PERMISSION = new PermissionBuilder()
    .androidPermissionIdentifier(Manifest.permission.READ_EXTERNAL_STORAGE)
            .headerText("Photos Permission")
            .name("storage")
            .uniqueId(9)
            .bodyText("To allow you to cast your photos to your TV.")
            .isUserPermission(true)
            .build();

    /**
     * Application context, taken in the constructor so the long-lived singleton never keeps an
     * Activity alive.
     */
    private Context context;

    /**
     * Keyed by uniqueId; LinkedHashMap keeps the insertion order from the constructor, and that is
     * the order getAllPermissions and getUngrantedPermissions return.
     */
    private LinkedHashMap<Integer, Permission> requestCodeToPermissionsMap = new LinkedHashMap<>();
    /**
     * Targets of notifyPermissionStateChangeListeners; the HashSet ignores a second registration
     * of the same listener, and the order in which listeners are called is not defined.
     */
    private HashSet<PermissionStateChangeListener> listeners = new HashSet<>();
    /**
     * Launch order differs from the map order (SMS comes first here);
     * getUngrantedLaunchPermissions keeps this order.
     */
    private ArrayList<Permission> launchPermissions = new ArrayList<>();


    /**
     * Private, so only getInstance creates it; the context from the first getInstance call is the
     * one whose application context is kept.
     */
    private PermissionsManager(Context ctx) {
        context = ctx.getApplicationContext();

        requestCodeToPermissionsMap.put(CONTACTS_PERMISSION.getUniqueId(), CONTACTS_PERMISSION);
        requestCodeToPermissionsMap.put(CALENDAR_PERMISSION.getUniqueId(), CALENDAR_PERMISSION);
        requestCodeToPermissionsMap.put(FINE_LOCATION_PERMISSION.getUniqueId(), FINE_LOCATION_PERMISSION);
        requestCodeToPermissionsMap.put(PHONE_PERMISSION.getUniqueId(), PHONE_PERMISSION);
        requestCodeToPermissionsMap.put(SMS_PERMISSION.getUniqueId(), SMS_PERMISSION);
        requestCodeToPermissionsMap.put(STORAGE_PERMISSION.getUniqueId(), STORAGE_PERMISSION);
        requestCodeToPermissionsMap.put(MICROPHONE_PERMISSION.getUniqueId(), MICROPHONE_PERMISSION);
        requestCodeToPermissionsMap.put(NOTIFICATIONS_PERMISSION.getUniqueId(), NOTIFICATIONS_PERMISSION);
        requestCodeToPermissionsMap.put(PHONE_USAGE_PERMISSION.getUniqueId(), PHONE_USAGE_PERMISSION);

        launchPermissions.add(SMS_PERMISSION);
        launchPermissions.add(CONTACTS_PERMISSION);
        launchPermissions.add(PHONE_PERMISSION);
        launchPermissions.add(CALENDAR_PERMISSION);
        launchPermissions.add(FINE_LOCATION_PERMISSION);
        launchPermissions.add(MICROPHONE_PERMISSION);
        launchPermissions.add(STORAGE_PERMISSION);
        launchPermissions.add(NOTIFICATIONS_PERMISSION);
        launchPermissions.add(PHONE_USAGE_PERMISSION);
    }

    /**
     * Later calls ignore their context argument once the instance exists. The unsynchronized first
     * check skips the lock after creation.
     */
    public static PermissionsManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new PermissionsManager(context);
                }
            }
        }
        return INSTANCE;
    }

    public void registerPermissionStateChangeListener(PermissionStateChangeListener permissionStateChangeListener) {
        listeners.add(permissionStateChangeListener);
    }

    public void removePermissionStateChangeListener(PermissionStateChangeListener permissionStateChangeListener) {
        listeners.remove(permissionStateChangeListener);
    }

    /**
     * Returns capable permissions in map order whatever their grant state; for example on API 22
     * the usage permission fails its capability check, which leaves eight of the nine.
     */
    public Permission[] getAllPermissions() {
        List<Permission> permissions = new ArrayList<>();
        for (Permission permission : requestCodeToPermissionsMap.values()) {
            if (permission.isDeviceCapable()) {
                permissions.add(permission);
            }
        }
        return permissions.toArray(new Permission[permissions.size()]);
    }
    /**
     * Same walk as getAllPermissions but also drops granted permissions; grant state is read fresh
     * on every call, so the result can change between calls.
     */
    public Permission[] getUngrantedPermissions() {
        List<Permission> permissions = new ArrayList<>();
        for (Permission permission : requestCodeToPermissionsMap.values()) {
            if (!isGranted(permission) && permission.isDeviceCapable()) {
                permissions.add(permission);
            }
        }
        return permissions.toArray(new Permission[permissions.size()]);
    }

    public Permission[] getLaunchPermissions() {
        // Unlike getUngrantedLaunchPermissions, this applies no capability or grant filter, so the
        // usage permission is included even below API 23.
        return launchPermissions.toArray(new Permission[launchPermissions.size()]);
    }

    public Permission[] getUngrantedLaunchPermissions() {
        List<Permission> permissions = new ArrayList<>();
        for (Permission permission : launchPermissions) {
            if (!isGranted(permission) && permission.isDeviceCapable()) {
                permissions.add(permission);
            }
        }
        return permissions.toArray(new Permission[permissions.size()]);
    }

    /**
     * The runtime path is tried first, then the secure checker, else false. Because the builder's
     * securePermission step clears isUserPermission, no built permission qualifies for both paths.
     */
    public boolean isGranted(Permission permission) {
        boolean granted = false;
        if (permission.isUserPermission()) {
            granted = ContextCompat.checkSelfPermission(context, permission.getAndroidPermissionIdentifier()) == PackageManager.PERMISSION_GRANTED;
        } else if (permission.getSecurePermission() != null) {
            SecurePermission securePermission = permission.getSecurePermission();
            granted = securePermission.permissionChecker.isGranted(context);
        } else {
            granted = false;
        }

        return granted;
    }

    public boolean isUnlockGranted() {
        // Returns false until setUnlockPhonePermission has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_UNLOCK_PHONE,false);
    }

    public void setUnlockPhonePermission(boolean hasPermission) {
        // commit writes synchronously, so an isUnlockGranted call right after it sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_UNLOCK_PHONE, hasPermission).commit();
    }

    public boolean isCapable(Permission permission) {
        return permission.isDeviceCapable();
    }

    /**
     * Splits on commas and trims each token. For example, "sms, usage" on API 22 returns only SMS
     * because usage is not capable, while "sms,all" returns getUngrantedPermissions when it
     * reaches "all" and drops sms. Unknown names are skipped, named permissions are returned even
     * when already granted, and "sms,sms" yields SMS twice.
     */
    public Permission[] getRequestedPermissions(String permissionsCsv) {
        List<Permission> permissions = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(permissionsCsv, ",");
        while (st.hasMoreTokens()) {
            String permissionName = st.nextToken().trim();
            if (ALL.equals(permissionName)) {
                return getUngrantedPermissions();
            } else if (LAUNCH.equals(permissionName)) {
                return getUngrantedLaunchPermissions();
            } else {
                if (getPermissionByName(permissionName) != null) {
                    Permission permission = getPermissionByName(permissionName);
                    if (permission.isDeviceCapable()) {
                        permissions.add(permission);
                    }
                }
            }
        }
        return permissions.toArray(new Permission[permissions.size()]);

    }

    /**
     * Maps the same strings that the builder's name() sets to the constants; the name is trimmed
     * first, and any other string returns null.
     */
    public Permission getPermissionByName(String permissionName) {
        Permission permission = null;

        switch(permissionName.trim()) {
            case "contacts":
                permission = PermissionsManager.CONTACTS_PERMISSION;
                break;

            case "calendar":
                permission = PermissionsManager.CALENDAR_PERMISSION;
                break;

            case "location":
                permission = PermissionsManager.FINE_LOCATION_PERMISSION;
                break;

            case "phone":
                permission = PermissionsManager.PHONE_PERMISSION;
                break;

            case "sms":
                permission = PermissionsManager.SMS_PERMISSION;
                break;

            case "storage":
                permission = PermissionsManager.STORAGE_PERMISSION;
                break;

            case "microphone":
                permission = PermissionsManager.MICROPHONE_PERMISSION;
                break;

            case "notifications":
                permission = PermissionsManager.NOTIFICATIONS_PERMISSION;
                break;

            case "usage":
                permission = PermissionsManager.PHONE_USAGE_PERMISSION;
                break;
        }

        return permission;
    }

    public Permission getPermissionById(int id) {
        // Ids are the uniqueId values 1 to 9 put in the constructor; any other id returns null.
        return requestCodeToPermissionsMap.get(id);
    }

    /**
     * Each call notifies every registered listener through notifyPermissionStateChangeListeners.
     */
    public void permissionChanged(Permission permission, boolean isChanged) {
        notifyPermissionStateChangeListeners();
    }

    /**
     * On API 23 and up, if the package is not yet exempt, it opens the system request to ignore
     * battery optimizations and returns without a toast. Otherwise, when already exempt or below
     * API 23, the toast is shown only if showErrorAlreadyOptimized is true.
     */
    public void requestBatteryOptimizationPermission(boolean showErrorAlreadyOptimized) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                // Started from the application context, so the activity needs its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Skips startActivity when no activity can handle the action; a RuntimeException
                // thrown while starting is logged and not rethrown.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    try {
                        context.startActivity(intent);
                    } catch (RuntimeException e) {
                        Log.e(TAG,"Requesting Battery optimization threw a RuntimeException", e);
                    }
                }
                return;
            }
        }
        if (showErrorAlreadyOptimized) {
            CustomToast.makeText(context, "Mastermind is already allowed to run in the background.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for CALL_PHONE and READ_CALL_LOG only on API 28 and up, and for READ_SMS on API 26 and
     * up, each only if not already held. All missing ones go in a single request with the caller's
     * request code, and nothing is requested when the list is empty. The result comes back through
     * the activity's onRequestPermissionsResult.
     */
    public void requestEightPlusPermissions(Activity activity, int requestCode) {
        ArrayList<String> permissionsToGrant = new ArrayList<>(3);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                permissionsToGrant.add("android.permission.CALL_PHONE");
            }

            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED) {
                permissionsToGrant.add("android.permission.READ_CALL_LOG");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED) {
                permissionsToGrant.add("android.permission.READ_SMS");
            }
        }

        int size = permissionsToGrant.size();
        if (size > 0) {
            ActivityCompat.requestPermissions(activity, permissionsToGrant.toArray(new String[size]), requestCode);
        }
    }

    /**
     * Checks all three permissions whatever the SDK level and returns true only when every one of
     * them is granted.
     */
    public boolean hasEightPlusPermissions(Activity activity) {
        boolean phonePermission = true;
        boolean callLogPermission = true;
        boolean smsPermission = true;

        phonePermission = ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED;
        callLogPermission = ContextCompat.checkSelfPermission(activity, "android.permission.READ_CALL_LOG") == PackageManager.PERMISSION_GRANTED;
        smsPermission = ContextCompat.checkSelfPermission(activity, "android.permission.READ_SMS") == PackageManager.PERMISSION_GRANTED;

        return phonePermission && callLogPermission && smsPermission;
    }

    /**
     * Each listener is called in its own try block, so an exception from one is discarded and the
     * rest are still called.
     */
    private void notifyPermissionStateChangeListeners() {
        for (PermissionStateChangeListener listener : listeners) {
            try {
                listener.onPermissionStateChanged();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Every setter changes one Permission object, and build returns that same object, so each
     * builder yields exactly one permission.
     */
    private static class PermissionBuilder {
        private Permission permission = new Permission();

        public PermissionBuilder androidPermissionIdentifier(String androidPermissionIdentifier) {
            permission.setAndroidPermissionIdentifier(androidPermissionIdentifier);
            return this;
        }

        public PermissionBuilder headerText(String headerText) {
            permission.setHeaderText(headerText);
            return this;
        }

        public PermissionBuilder uniqueId(int uniqueId) {
            permission.setUniqueId(uniqueId);
            return this;
        }

        public PermissionBuilder bodyText(String bodyText) {
            permission.setBodyText(bodyText);
            return this;
        }

        public PermissionBuilder deviceCapability(DeviceCapability deviceCapability) {
            permission.setDeviceCapability(deviceCapability);
            return this;
        }

        public PermissionBuilder isUserPermission(boolean isUserPermission) {
            permission.setIsUserPermission(isUserPermission);
            return this;
        }

        /**
         * activityName holds the Settings action that opens the grant screen, and the checker
         * decides the grant state. Calling isUserPermission(true) after this step would turn the
         * runtime path back on, because isGranted checks that flag first.
         */
        public PermissionBuilder securePermission(String activityName, SecurePermission.PermissionChecker permissionChecker) {
            SecurePermission securePermission = new SecurePermission();
            securePermission.activityName = activityName;
            securePermission.permissionChecker = permissionChecker;
            permission.setIsUserPermission(false);
            permission.setSecurePermission(securePermission);
            return this;
        }

        public Permission build() {
            return permission;
        }

        public PermissionBuilder name(String name) {
            permission.setName(name);
            return this;
        }
    }

    /**
     * isUserPermission defaults to true, so a permission built without securePermission takes the
     * runtime path. Most setters are private and are called only by the enclosing builder.
     */
    public static class Permission {

        private String androidPermissionIdentifier;
        private int uniqueId;
        private String headerText;
        private String bodyText;
        private String name;
        private boolean isUserPermission = true;
        private DeviceCapability deviceCapability;
        private SecurePermission securePermission = null;

        /**
         * One Bundle per permission, handed out by getBundle; since the permissions are static
         * constants, every caller shares the same Bundle.
         */
        private Bundle bundle = new Bundle();

        private void setAndroidPermissionIdentifier(String androidPermissionIdentifier) {
            this.androidPermissionIdentifier = androidPermissionIdentifier;
        }

        private void setUniqueId(int uniqueId) {
            this.uniqueId = uniqueId;
        }

        private void setHeaderText(String headerText) {
            this.headerText = headerText;
        }

        private void setBodyText(String bodyText) {
            this.bodyText = bodyText;
        }

        private void setIsUserPermission(boolean isUserPermission) {
            this.isUserPermission = isUserPermission;
        }

        /**
         * Also clears isUserPermission, so a secure permission never reaches the
         * checkSelfPermission path.
         */
        private void setSecurePermission(SecurePermission securePermission) {
            this.isUserPermission = false;
            this.securePermission = securePermission;
        }

        public String getAndroidPermissionIdentifier() {
            return androidPermissionIdentifier;
        }

        public String getHeaderText() {
            return headerText;
        }

        public String getBodyText() {
            return bodyText;
        }

        public int getUniqueId() {
            return uniqueId;
        }

        public boolean isUserPermission() {
            return this.isUserPermission;
        }

        public SecurePermission getSecurePermission() {
            return this.securePermission;
        }

        public boolean isSecurePermission() {
            // True only for permissions built with securePermission, since that step both sets the
            // object and clears the runtime flag.
            return !isUserPermission && securePermission != null;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isDeviceCapable() {
            // A permission with no capability set counts as capable on every device.
            return deviceCapability != null ? deviceCapability.isCapable() : true;
        }

        public void setDeviceCapability(DeviceCapability deviceCapability) {
            this.deviceCapability = deviceCapability;
        }

        @Override
        public String toString() {
            return "Permission{" +
                    "androidPermissionIdentifier='" + androidPermissionIdentifier + '\'' +
                    ", isUserPermission=" + isUserPermission +
                    ", securePermission=" + isSecurePermission() +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * activityName is a Settings intent action string, and permissionChecker answers whether the
     * access is currently granted.
     */
    public static class SecurePermission {
        public String activityName;
        public PermissionChecker permissionChecker;

        public interface PermissionChecker {
            public boolean isGranted(Context context);
        }
    }

    /**
     * Called with no arguments, so a listener must ask the manager again for the current state.
     */
    public interface PermissionStateChangeListener {
        void onPermissionStateChanged();
    }

    /**
     * Reports whether the current device supports a permission; see isDeviceCapable.
     */
    public interface DeviceCapability {
        public boolean isCapable();
    }
}
