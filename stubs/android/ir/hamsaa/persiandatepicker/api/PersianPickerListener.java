// Stand-in for Persian Date Picker Dialog (ir.hamsaa.persiandatepicker), written for this project.
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerListener {
    /** The person confirmed this date. */
    void onDateSelected(PersianPickerDate persianPickerDate);

    /** The person closed the picker with its negative button. */
    void onDismissed();
}
