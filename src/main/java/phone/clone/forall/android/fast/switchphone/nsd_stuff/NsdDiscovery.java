package phone.clone.forall.android.fast.switchphone.nsd_stuff;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import phone.clone.forall.android.fast.switchphone.utils.BroadcastActions;
import phone.clone.forall.android.fast.switchphone.utils.Consts;

public class NsdDiscovery {
    Context mContxt;
    private InetAddress hostAddress;
    private int hostPort;
    private NsdManager mNsdManager;
    private String SERVICE_NAME = "Client Device";
    private String SERVICE_TYPE = "_http._tcp.";

    /**
     * Guards against starting a second discovery with the same listener, which NsdManager does not
     * allow while the first one is active.
     */
    boolean isDiscoveryStarted = false;

    public NsdDiscovery(Context mcontext) {
        this.mContxt = mcontext;
    }

    /**
     * The service name a resolved peer must carry. It is written by discoverServices and read on
     * the resolve callback.
     */
    int random = 0;
    NsdManager.DiscoveryListener mDiscoveryListener = new NsdManager.DiscoveryListener() {

        @Override
        public void onDiscoveryStarted(String serviceType) {
            System.out.println("Listening Service discovery started");
        }

        @Override
        public void onServiceFound(NsdServiceInfo service) {
            System.out.println("Listening Service discovery success : " + service);
            System.out.println("Listening Host = " + service.getServiceName());
            System.out.println("Listening port = " + String.valueOf(service.getPort()));

            // Services of other types are logged and ignored. Only services named differently from
            // this side's "Client Device" are resolved, and each one gets a fresh
            // MyResolveListener.
            if (!service.getServiceType().equals(SERVICE_TYPE)) {
                System.out.println("Listening Unknown Service Type: " + service.getServiceType());
            } else if (service.getServiceName().equals(SERVICE_NAME)) {
                System.out.println("Listening Same machine: " + SERVICE_NAME);
            } else {
                System.out.println("Listening Diff Machine : " + service.getServiceName());
                mNsdManager.resolveService(service, new MyResolveListener());
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo service) {
            System.out.println("Listening service lost" + service);

        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            System.out.println("Listening Discovery stopped: " + serviceType);
            Log.d("IPTrack", "discovery stopped");
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            System.out.println("Listening failed: Error code:" + errorCode);
            // The manager has already dropped the listener after a failed start, so there is
            // nothing to stop; clearing the flag lets discoverServices start again.
            isDiscoveryStarted = false;
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            // The manager has already dropped the listener, so a second stop cannot be made.
            System.out.println("Listening failed: Error code:" + errorCode);
        }

        class MyResolveListener implements NsdManager.ResolveListener {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                System.out.println("Listening  Resolve failed " + errorCode);
                System.out.println("Listening serivce = " + serviceInfo);

            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.d("IPTrack","service resolved with name:"+serviceInfo.getServiceName());
                // Matching is done on the decimal text of the id: with random 4821, only a service
                // named "4821" gets past this check.
                if(serviceInfo.getServiceName().equals(String.valueOf(random))){
                    Log.d("IPTrack","service name matched with random:"+random);
                    System.out.println("Listening . " + serviceInfo.getServiceName());
                    if (serviceInfo.getServiceName().equals(SERVICE_NAME)) {
                        System.out.println("Listening port " + serviceInfo);
                        return;
                    }
                    InetAddress ipAddress = null;
                    try {
                        ipAddress = InetAddress.getByName(serviceInfo.getHost().getHostAddress());
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    try {
                        ipAddress.getAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The port and host are stored in fields as well as broadcast, so they hold
                    // the most recently accepted peer.
                    hostPort = serviceInfo.getPort();
                    hostAddress = serviceInfo.getHost();
                    System.out.println("Listening port " + hostPort);
                    System.out.println("Listening ip " + String.valueOf(hostAddress));

                    Toast.makeText(mContxt, "Obtained IP: \n" + String.valueOf(hostAddress), Toast.LENGTH_SHORT).show();
                    Log.d("IPTrack","ip received in NSd resolving method: "+String.valueOf(hostAddress));
                    Log.d("IPTrack","socket address: "+new Socket().getInetAddress());
                    // For an IPv6 result, discovery is stopped and then restarted 3000 ms later
                    // with the same id, so the peer gets resolved again. In that case nothing is
                    // broadcast, because of the IPv6 check further down.
                    if (hostAddress instanceof Inet6Address) {
                        Log.d("IPTrack","ip6 received in NSd resolving method: "+String.valueOf(hostAddress));
                        stopdiscoverService();
                        Handler h = new Handler(Looper.getMainLooper());
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                discoverServices(random);
                                Log.d("IPTrack", "discovery handler");
                            }
                        }, 3000);
                    }
                    try {
                        Log.d("IPTrack", ""+ InetAddress.getLocalHost().getHostAddress());
                    } catch (UnknownHostException unknownHostException) {
                        unknownHostException.printStackTrace();
                    }

                    // Only report IPv4 peers that are not the hotspot gateway address
                    if(!hostAddress.getHostAddress().equals("192.168.43.1")) {
                        if (!(hostAddress instanceof Inet6Address)) {
                            informConnectionListeners(hostAddress.getHostAddress(), serviceInfo.getPort());
                        }
                    }
                }
            }

        }
    };

    /**
     * Receivers registered with LocalBroadcastManager for device_connected read the address and
     * port from the Consts.IP and Consts.PORT extras.
     */
    void informConnectionListeners(String ip, int port) {
        LocalBroadcastManager.getInstance(mContxt).sendBroadcast(new Intent(BroadcastActions.device_connected.name()).putExtra(Consts.IP, ip).putExtra(Consts.PORT, port));
    }

    /**
     * The id is stored before the started-flag check, so calling this while discovery is running
     * still changes which service name is accepted, without restarting discovery.
     */
    public void discoverServices(int random_id) {
        this.random=random_id;
        // The manager is fetched again here because stopdiscoverService sets it to null.
        mNsdManager = (NsdManager) mContxt.getSystemService(Context.NSD_SERVICE);


        if (mNsdManager != null) {
            if (!isDiscoveryStarted) {
                isDiscoveryStarted = true;
                mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
            }
        }

    }

    /**
     * The flag is cleared before stopping, so a later discoverServices call starts a new discovery
     * even if the stop itself fails in onStopDiscoveryFailed.
     */
    public void stopdiscoverService() {
        if (isDiscoveryStarted) {
            isDiscoveryStarted = false;
            if (mNsdManager != null) {
                mNsdManager.stopServiceDiscovery(mDiscoveryListener);
                mNsdManager = null;
            }
        }
    }


}
