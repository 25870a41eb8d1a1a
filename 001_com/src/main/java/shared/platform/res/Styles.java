/*
 * Gives three button and compound-button style resources of the app as int constants in this
 * package, so widget code can use them by these names instead of the app's R class.
 */
package shared.platform.res;

import com.ixlalor.backuprestore.R;

/**
 * Default styles of the library buttons.
 */
public final class Styles {
    public static final int OnePlus_DeviceDefault_Widget_Material_Button = R.style.OnePlus_DeviceDefault_Widget_Material_Button;
    public static final int Oneplus_DeviceDefault_Widget_Material_CompoundButton_CheckBox_Special = R.style.Oneplus_DeviceDefault_Widget_Material_CompoundButton_CheckBox_Special;
    public static final int Oneplus_DeviceDefault_Widget_Material_CompoundButton_RadioButton = R.style.Oneplus_DeviceDefault_Widget_Material_CompoundButton_RadioButton;

    private Styles() {
    }
}
