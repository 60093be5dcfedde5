/*
 * Kinds of item that can be sent; FileSender writes each type's ordinal on the wire, so reordering
 * the constants changes the numbers the receiver reads.
 */
package phone.clone.forall.android.fast.switchphone.utils;

public enum FileTypes {
    ContactsCsv,
    CalendarCsv,
    VideoType,
    AudioType,
    ImageType,
    DocumentType,
    ApplicationType
}
