/*
 * Base type for history list rows; getType returns one of these three row-kind constants.
 */
package phone.clone.forall.android.fast.switchphone.history;

public abstract class ItemComplete {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_T_FILE = 1;
    public static final int TYPE_SEE_MORE = 2;


    public abstract int getType();
}
