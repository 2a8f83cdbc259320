/*
 * Keeps one lazily created instance that watches connectivity on the Application context. It maps
 * NetStateUtils.getAPNType to 0 for none, 1 for WiFi and 2 for mobile, and passes the result to
 * the static GameActivity.NetworkState, but only while registered. The watching method depends on
 * the API level: the default-network callback from API 26, a callback for a default network
 * request on 21 to 25, and the connectivity broadcast below 21. init starts watching, while
 * register and unregister only switch forwarding on and off; neither one removes the callback or
 * the receiver.
 */
package com.dallerel.clashgeneral;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import java.util.Objects;

/*
使用说明：
注册监听器
onCreate进行初始化
<uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
 */
public class NetWorkMonitorManager {

    public static final String TAG = "xqge NetWorkMonitor";

    private static final int NetWorkStateNONE = 0;
    private static final int NetWorkStateWIFI = 1;
    private static final int NetWorkStateMOBILE = 2;

    private GameActivity myGameActivity = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private boolean m_bRegister = false;
    private Application application;
    private static NetWorkMonitorManager ourInstance;

    /**
     * Creation is synchronized so that concurrent first calls share one instance, which then lives
     * for the whole process.
     */
    public static NetWorkMonitorManager getInstance() {
        synchronized (NetWorkMonitorManager.class) {
            if (null == ourInstance) {
                ourInstance = new NetWorkMonitorManager();
            }
        }
        return ourInstance;
    }

    private NetWorkMonitorManager() {

    }

    /**
     * A null application throws NullPointerException with the given message. Forwarding stays off
     * until register, so events that arrive earlier are dropped.
     */
    public void init(Application application) {
        Objects.requireNonNull(application, "application can not be null");
        this.application = application;

        initMonitor();
        m_bRegister = false;
    }

    private void initMonitor() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Mapping example: type 1 becomes WIFI (1), type 0 becomes NONE (0), and any
                    // other value, such as 4, becomes MOBILE (2).
                    int netType = NetStateUtils.getAPNType(application);
                    Log.i(TAG, "NetWorkState netType:" + netType);
                    int netState = NetWorkStateNONE;
                    switch (netType) {
                        case 1:
                            netState = NetWorkStateWIFI;
                            break;
                        case 0:
                            netState = NetWorkStateNONE;
                            break;
                        default:
                            netState = NetWorkStateMOBILE;
                            break;
                    }
                    postNetState(netState);

                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Another network may still be up (API 21–25 track each network), so the current
                    // type is reported, mapped as in onAvailable.
                    int netType = NetStateUtils.getAPNType(application);
                    postNetState(netType == 1 ? NetWorkStateWIFI : netType == 0 ? NetWorkStateNONE : NetWorkStateMOBILE);
                    Log.e(TAG, "NetWorkState netType:" + netType);
                }

                // These callbacks only call super and post nothing.
                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }
            };
        }

        // Below API 21 networkCallback stays null, and the broadcast receiver is registered
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cm.registerDefaultNetworkCallback(networkCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            cm.registerNetworkCallback(builder.build(), networkCallback);
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ANDROID_NET_CHANGE_ACTION);
            application.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Unregisters the receiver only below API 21, the only case where it was registered, and stops
     * forwarding.
     */
    private void onDestroy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            application.unregisterReceiver(receiver);
        }
        m_bRegister = false;
    }

    /**
     * Only the flag controls forwarding; postNetState calls the static GameActivity method and
     * does not use the stored activity.
     */
    public void register(GameActivity myGameActivity) {
        m_bRegister = true;
        this.myGameActivity = myGameActivity;
    }

    public void unregister(GameActivity a) {
        m_bRegister = false;
        this.myGameActivity = null;
    }

    /**
     * Events are dropped, not queued, while unregistered; the next change reports whatever type is
     * current then.
     */
    private void postNetState(int netState) {
        if (m_bRegister == false) return;
        GameActivity.NetworkState(netState);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the connectivity-change action and maps types the same way as the
            // callbacks.
            if (intent.getAction().equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION)) {
                int netType = NetStateUtils.getAPNType(context);
                Log.e(TAG, "NetWorkState netType:" + netType);
                int netState = NetWorkStateNONE;
                switch (netType) {
                    case 1:
                        netState = NetWorkStateWIFI;
                        break;
                    case 0:
                        netState = NetWorkStateNONE;
                        break;
                    default:
                        netState = NetWorkStateMOBILE;
                        break;
                }
                postNetState(netState);

            }


        }
    };
}
