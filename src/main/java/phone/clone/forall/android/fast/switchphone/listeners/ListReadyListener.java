/*
 * Callback that receives the name of a file list once it is ready.
 */
package phone.clone.forall.android.fast.switchphone.listeners;

public interface ListReadyListener {

        void onListReady(String name);
}
