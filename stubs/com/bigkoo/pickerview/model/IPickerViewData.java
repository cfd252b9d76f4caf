// Stand-in for the Android-PickerView library (com.bigkoo.pickerview): item text shown in OptionsPickerView.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
