/*
 * Declares two no-argument callbacks, one for incomplete and one for full permission.
 */
package phone.clone.forall.android.fast.switchphone.listeners

interface PermissionCallBacks {
    fun notFullPermission()
    fun grantedFullPermission()
}
