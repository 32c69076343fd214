package com.mivinix.mastermind.model.responder;

import android.Manifest;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.mivinix.mastermind.model.PermissionsManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.mivinix.mastermind.model.RingPhoneManager;
import com.velvino.common.model.api.BatteryData;
import com.velvino.common.model.api.BatteryHealth;
import com.velvino.common.model.api.BatteryState;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.NetworkUsage;
import com.velvino.common.model.api.Options;
import com.velvino.common.model.api.ReferencedThing;
import com.velvino.common.model.api.Usage;
import com.velvino.common.model.api.UsageStat;
import com.velvino.common.model.api.request.UsageRequestData;
import com.velvino.common.model.api.response.ResponseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Turns do not disturb, Wi-Fi and Bluetooth on and off, rings the phone, and answers the battery,
 * network usage and app usage requests.
 */
public class DeviceResponder extends BaseResponder {
    public static ResponderFilter FILTER = new ResponderFilter();
    public static ResponderFilter FILTER2 = ResponderFilter.createFilter(MessageType.COMMAND, MessageCategory.RING);
    public static ResponderFilter FILTER3 = ResponderFilter.createFilter(MessageType.REQUEST, MessageCategory.BATTERY);
    public static ResponderFilter FILTER4 = new ResponderFilter();

    static {
        FILTER.addType(MessageType.COMMAND);
        FILTER.addCategory(MessageCategory.DO_NOT_DISTURB);
        FILTER.addCategory(MessageCategory.WIFI);
        FILTER.addCategory(MessageCategory.BLUETOOTH);

        FILTER4.addType(MessageType.REQUEST);
        FILTER4.addCategory(MessageCategory.NETWORK_USAGE);
        FILTER4.addCategory(MessageCategory.APP_USAGE);
    }

    private final PermissionsManager permissionsManager;

    public DeviceResponder(Context context) {
        super(context);

        permissionsManager = PermissionsManager.getInstance(context);
    }

    @Override
    public void onIncomingMessage(IncomingMessage message) {
        MessageData data = new MessageData(message.getData());
        MessageCategory category = message.getCategory();
        MessageMethod method = data.getMethod();

        if (category == MessageCategory.RING) {
            if (method == MessageMethod.START) {
                ringDevice(data);
            } else {
                sendNotSupported(data);
            }
        } else if (category == MessageCategory.BATTERY || category == MessageCategory.NETWORK_USAGE
                || category == MessageCategory.APP_USAGE) {
            if (method != MessageMethod.GET) {
                sendNotSupported(data);
            } else if (category == MessageCategory.BATTERY) {
                getBatteryData(data);
            } else if (category == MessageCategory.NETWORK_USAGE) {
                getNetworkUsage(data);
            } else {
                getAppUsage(message);
            }
        } else if (method == MessageMethod.ENABLE || method == MessageMethod.DISABLE) {
            boolean enable = method == MessageMethod.ENABLE;
            if (category == MessageCategory.DO_NOT_DISTURB) {
                setDoNotDisturb(data, enable);
            } else if (category == MessageCategory.WIFI) {
                setWifi(data, enable);
            } else {
                setBluetooth(data, enable);
            }
        } else {
            sendNotSupported(data);
        }
    }

    /**
     * On is priority-only interruptions, off lets every interruption through, as RingPhoneManager
     * sets it before ringing.
     */
    private void setDoNotDisturb(MessageData data, boolean enable) {
        if (!RingPhoneManager.canToggleDoNotDisturb()) {
            sendNotSupported(data);
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Changing the interruption filter needs notification policy access, which the user grants
        // in system settings.
        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            sendOutgoingMessage(ResponseHelper.createUnauthorizedRequestResponse(data));
            return;
        }

        if (!data.getMode().isTest()) {
            notificationManager.setInterruptionFilter(enable ? NotificationManager.INTERRUPTION_FILTER_PRIORITY
                    : NotificationManager.INTERRUPTION_FILTER_ALL);
        }
        sendNoDataSuccess(data);
    }

    private void setWifi(MessageData data, boolean enable) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            sendOutgoingMessage(ResponseHelper.createUnauthorizedRequestResponse(data));
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!data.getMode().isTest() && !wifiManager.setWifiEnabled(enable)) {
            sendFailure(data);
            return;
        }
        sendNoDataSuccess(data);
    }

    private void setBluetooth(MessageData data, boolean enable) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN)
                != PackageManager.PERMISSION_GRANTED) {
            sendOutgoingMessage(ResponseHelper.createUnauthorizedRequestResponse(data));
            return;
        }

        // A device without Bluetooth has no adapter.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            sendNotSupported(data);
            return;
        }

        if (!data.getMode().isTest()) {
            boolean changed = enable ? bluetoothAdapter.enable() : bluetoothAdapter.disable();
            if (!changed) {
                sendFailure(data);
                return;
            }
        }
        sendNoDataSuccess(data);
    }

    /**
     * RingPhoneManager rings from its broadcast receiver, on the main thread, because it needs a
     * Looper that this thread lacks. getInstance registers that receiver.
     */
    private void ringDevice(MessageData data) {
        if (!data.getMode().isTest()) {
            RingPhoneManager.getInstance(context);
            Intent intent = new Intent(RingPhoneManager.ACTION_RING_PHONE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(RingPhoneManager.EXTRA_COMMAND, RingPhoneManager.START_RINGING_COMMAND);
            context.sendBroadcast(intent);
        }
        sendNoDataSuccess(data);
    }

    /**
     * Reads the sticky battery broadcast: temperature comes in tenths of a degree and voltage in
     * millivolts.
     */
    private void getBatteryData(MessageData data) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            sendNotFound(data);
            return;
        }

        BatteryData batteryData = new BatteryData();
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            batteryData.setChargePercentage(Math.round(level * 100f / scale));
        }
        batteryData.setState(getBatteryState(battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1),
                battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)));
        batteryData.setTechnology(battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
        batteryData.setTempC(battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f);
        batteryData.setVoltage(battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f);
        batteryData.setHealth(getBatteryHealth(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)));

        sendOutgoingMessage(ResponseHelper.createGetBatteryDataResponse(data.getTrackingId(), batteryData));
    }

    /**
     * Charging from anything but USB or a wireless charger counts as AC.
     */
    private static BatteryState getBatteryState(int status, int plugged) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    return BatteryState.CHARGING_USB;
                } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    return BatteryState.CHARGING_WIRELESS;
                }
                return BatteryState.CHARGING_AC;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return BatteryState.DISCHARGING;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return BatteryState.NOT_CHARGING;
            case BatteryManager.BATTERY_STATUS_FULL:
                return BatteryState.FULL;
            default:
                return BatteryState.UNKNOWN;
        }
    }

    private static BatteryHealth getBatteryHealth(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return BatteryHealth.GOOD;
            case BatteryManager.BATTERY_HEALTH_COLD:
                return BatteryHealth.COLD;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return BatteryHealth.DEAD;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return BatteryHealth.OVERHEAT;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return BatteryHealth.OVER_VOLTAGE;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return BatteryHealth.UNSPECIFIED_FAILURE;
            default:
                return BatteryHealth.UNKNOWN;
        }
    }

    /**
     * The bytes are the device totals since boot. The network is named by its extra info (the
     * Wi-Fi SSID or the mobile APN), else by its type; with no active network it has no name.
     */
    private void getNetworkUsage(MessageData data) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        String network = null;
        if (activeNetwork != null) {
            String extraInfo = activeNetwork.getExtraInfo();
            // Wi-Fi reports its SSID in quotes.
            network = !TextUtils.isEmpty(extraInfo) ? extraInfo.replace("\"", "") : activeNetwork.getTypeName();
        }

        NetworkUsage networkUsage = new NetworkUsage(network, TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes());
        sendOutgoingMessage(ResponseHelper.createGetNetworkUsageResponse(data.getTrackingId(), networkUsage));
    }

    /**
     * Each app's count is how many times it came to the foreground in the window, and its time is
     * the last of those. The most used apps come first, up to the limit option.
     */
    private void getAppUsage(IncomingMessage message) {
        UsageRequestData request = new UsageRequestData(message.getData());

        if (!permissionsManager.isGranted(PermissionsManager.PHONE_USAGE_PERMISSION)) {
            sendOutgoingMessage(ResponseHelper.createUnauthorizedRequestResponse(request));
            return;
        }

        Options options = request.getOptions();
        // The default window is the last 24 hours. The start and end options each override one
        // bound.
        long endTime = options.hasEndTime() ? options.getEndTime() : System.currentTimeMillis();
        long startTime = options.hasStartTime() ? options.getStartTime() : endTime - TimeUnit.DAYS.toMillis(1);
        int limit = options.hasLimit() ? options.getLimit() : Integer.MAX_VALUE;

        final HashMap<String, Integer> counts = new HashMap<>();
        HashMap<String, Long> lastTimes = new HashMap<>();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStatsManager.queryEvents(startTime, endTime);
        UsageEvents.Event event = new UsageEvents.Event();
        // Events come in time order, so the last one seen for an app is its latest.
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                String packageName = event.getPackageName();
                Integer count = counts.get(packageName);
                counts.put(packageName, count == null ? 1 : count + 1);
                lastTimes.put(packageName, event.getTimeStamp());
            }
        }

        List<String> packageNames = new ArrayList<>(counts.keySet());
        Collections.sort(packageNames, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b).compareTo(counts.get(a));
            }
        });

        Usage usage = new Usage();
        for (int i = 0; i < packageNames.size() && i < limit; i++) {
            String packageName = packageNames.get(i);
            usage.addStat(new UsageStat(new ReferencedThing(packageName, getAppLabel(packageName)),
                    counts.get(packageName), lastTimes.get(packageName)));
        }

        sendOutgoingMessage(ResponseHelper.createGetAppUsageResponse(request.getTrackingId(), usage));
    }

    /**
     * An app that is no longer installed keeps its package name.
     */
    private String getAppLabel(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
