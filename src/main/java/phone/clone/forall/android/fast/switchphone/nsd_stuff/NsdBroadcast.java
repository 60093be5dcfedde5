/*
 * Advertises this device on the local network as a DNS-SD service of type "_http._tcp." through
 * NsdManager, under a name and port supplied by the caller. registerService records that name and
 * port and starts registration. The listener then sets isRegistered and sends the
 * Nsd_service_registered local broadcast, or retries after a failure. unRegisterHost withdraws the
 * service. If registration throws, an error dialog unregisters, restarts RoleSelectionActivity and
 * ends the task, so the context given to the constructor must be an Activity.
 */
package phone.clone.forall.android.fast.switchphone.nsd_stuff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import phone.clone.forall.android.fast.switchphone.activities.RoleSelectionActivity;
import phone.clone.forall.android.fast.switchphone.utils.BroadcastActions;

public class NsdBroadcast {

    private NsdManager mNsdManager;
    private String SERVICE_NAME = "Server device";
    private String SERVICE_TYPE = "_http._tcp.";
    public boolean isRegistered = false;
    int tryUnregister = 0;
    int port = 0;
    Context mContext;
    /**
     * One listener instance serves both registration and unregistration, because NsdManager
     * identifies a registration by the listener passed to registerService, and unregisterService
     * must receive that same object.
     */
    NsdManager.RegistrationListener mRegistrationListener = new NsdManager.RegistrationListener() {

        @Override
        public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            isRegistered = true;

            String mServiceName = serviceInfo.getServiceName();
            // The system may rename the service to settle a name conflict, so the granted name is
            // kept rather than the requested one.
            SERVICE_NAME = mServiceName;

            System.out.println("Listening Registered name : " + mServiceName);
            Toast.makeText(mContext, "Registered Service" + mServiceName, Toast.LENGTH_SHORT).show();


            // After unRegisterHost or the error dialog has cleared mNsdManager, a late success
            // callback sends no broadcast.
            if (mContext != null && mNsdManager != null) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BroadcastActions.Nsd_service_registered.name()));
            }


        }

        @Override
        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            try {
                Handler h = new Handler(Looper.getMainLooper());
                // Registration is retried after 2000 ms with the port and name from the last
                // registerService call. There is no retry limit, so a registration that keeps
                // failing is retried every two seconds.
                h.postDelayed(() -> registerService(port, ranStr), 2000);
                System.out.println("Listening Registered failed : " + errorCode);
            } catch (Exception exception) {
                onErrorDialog();
            }

        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            System.out.println("Listening Service Unregistered : " + serviceInfo.getServiceName());
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // Setting the flag back to true lets unRegisterHost pass its guard again.
            // tryUnregister is only ever incremented, so at most three retries happen over the
            // object's lifetime.
            isRegistered = true;
            if (tryUnregister < 3) {
                unRegisterHost();
                tryUnregister++;
            }
            System.out.println("Listening Unregistration failed : " + errorCode);
        }
    };

    public NsdBroadcast(Context mcontext) {
        this.mContext = mcontext;
    }

    /**
     * The name asked for in the last registerService call (the scanned id), which a retry uses;
     * "Server device" until then.
     */
    String ranStr = SERVICE_NAME;

    /**
     * The button handler casts mContext to Activity, so calling this with any other kind of
     * context fails when Ok is pressed.
     */
    void onErrorDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle("Error Dialog");
        alertDialog.setMessage("You are already running the one Service of sending or receiving the data please close the app from the background to transfer the data easily. Press ok to terminate the app.");

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", (dialog, which) -> {
            mNsdManager.unregisterService(mRegistrationListener);
            mNsdManager = null;
            Intent refresh = new Intent(mContext, RoleSelectionActivity.class);
            mContext.startActivity(refresh);
            ((Activity) mContext).finishAffinity();
            dialog.dismiss();
            dialog.cancel();
        });

        alertDialog.show();
        // Because the dialog cannot be cancelled, Ok is the only way to close it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The manager is fetched on every call because unRegisterHost and the error dialog set it to
     * null. While already registered, the call does nothing and the stored port and name keep
     * their old values for retries.
     */
    public void registerService(int port, String ranStr) {
        try {
            mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
            if (!isRegistered) {
                this.port = port;
                this.ranStr = ranStr;
                NsdServiceInfo serviceInfo = new NsdServiceInfo();
                serviceInfo.setServiceName(ranStr);
                serviceInfo.setServiceType(SERVICE_TYPE);
                serviceInfo.setPort(port);
                mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);

            }
        } catch (Exception exception) {
            onErrorDialog();
        }
    }

    /**
     * Unregistration completes asynchronously in the listener, but isRegistered is cleared at
     * once, so registerService can be called again right away.
     */
    public void unRegisterHost() {

        if (isRegistered) {
            if (mNsdManager != null && isRegistered) {
                if (mRegistrationListener != null) {
                    mNsdManager.unregisterService(mRegistrationListener);
                    mNsdManager = null;
                }
            }
            isRegistered = false;
        }

    }

}
