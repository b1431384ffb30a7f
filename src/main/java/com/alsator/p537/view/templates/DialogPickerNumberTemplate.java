/*
 * Edits a decimal number with one wheel for the whole part and one 0 to 9 wheel for each fraction
 * digit, with a comma label before the first fraction wheel. loadView, run from the constructor,
 * splits the dialog's current value into digits to seed the wheels. Any wheel change rebuilds the
 * number from all wheels and stores it as a float in the DialogPickerNumber.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerNumber;
import com.alsator.p537.view.Styles.Styles;

import java.math.BigDecimal;

public class DialogPickerNumberTemplate extends DialogBaseTemplate {

    private DialogPickerNumber _numberPickerDialog;
    /**
     * Index 0 holds the whole-part wheel and index i holds the i-th fraction digit, so the length
     * is the fraction digit count plus one.
     */
    private NumberPicker[] numberPickers;

    public DialogPickerNumberTemplate(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public DialogPickerNumberTemplate(DialogBase dialog,Context context) {
        super(dialog,context);
        _numberPickerDialog = (DialogPickerNumber)dialog;
        this.loadView();
        this.viewDidLoad();
    }

    /**
     * Reads every wheel, not only the one that changed, and puts a point after the whole part;
     * wheels 3, 2 and 5 give "3.25" and so 3.25f. With no fraction digits, no point is added and
     * the whole part alone is parsed.
     */
    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker,int oldVal,int newVal) {

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < numberPickers.length; i++) {
                if(i == 1) sb.append(".");
                sb.append(numberPickers[i].getValue());
            }
            _numberPickerDialog.setValue(Float.parseFloat(sb.toString()));
        }
    };

    @Override
    protected void loadView() {
        super.loadView();

        LinearLayout pickerLayout = new LinearLayout(this.getContext());
        pickerLayout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        numberPickers = new NumberPicker[_numberPickerDialog.getNumberOfFractionDigits() + 1];

        // Splits the float's string form without exponent, e.g. 3.25 becomes "3" and "25".
        String[] valueParts = new BigDecimal(_numberPickerDialog.getValue() + "").toPlainString().split("\\.");

        // fractionDigit -1 builds the whole-part wheel and 0 upward build the fraction wheels, so
        // numberPickers is filled from index 0 in order.
        for (int fractionDigit = -1; fractionDigit < _numberPickerDialog.getNumberOfFractionDigits(); fractionDigit++) {
            final NumberPicker picker = new NumberPicker(this.getContext());
            numberPickers[fractionDigit+1] = picker;

            if(fractionDigit == 0){
                TextView tvDecimalPoint = new TextView(this.getContext());
                tvDecimalPoint.setTextColor(Color.BLACK);
                tvDecimalPoint.setGravity(Gravity.CENTER_VERTICAL);
                tvDecimalPoint.setTypeface(Styles.fontMedium());
                tvDecimalPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX,Styles.fontSizeBig());
                // The comma is only a label; the stored number is still built and parsed with a
                // point.
                tvDecimalPoint.setText(",");

                RelativeLayout.LayoutParams lpDec = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lpDec.addRule(RelativeLayout.CENTER_VERTICAL);
                pickerLayout.addView(tvDecimalPoint,lpDec);
            }

            if(fractionDigit >= 0){
                picker.setMinValue(0);
                picker.setMaxValue(9);
                if(valueParts.length > 1){
                    // A fraction string shorter than this position leaves the wheel's value as it
                    // is; with "5" and two digits, the first wheel gets 5 and the second is not
                    // set.
                    if(valueParts[1].length() > fractionDigit){
                        int val = Integer.parseInt(valueParts[1].charAt(fractionDigit) + "");
                        if(val < 0 || val > 9){
                            val = 0;
                        }
                        picker.setValue(val);
                    }
                }else{
                    picker.setValue(0);
                }
            }else{
                // The bounds are truncated to int, so a minimum of 1.5 gives 1.
                picker.setMinValue((int) _numberPickerDialog.getMinValue());
                picker.setMaxValue((int) _numberPickerDialog.getMaxValue());
                int val = 0;

                // When the plain string has no point, the value is truncated to int instead.
                if(valueParts.length > 1){
                    val = Integer.parseInt(valueParts[0]);
                }else{
                    val = (int)_numberPickerDialog.getValue();
                }

                // A whole part outside the dialog's bounds falls back to the minimum; 15 with
                // bounds 0 to 10 starts at 0.
                if (!(val >= _numberPickerDialog.getMinValue() && val <= _numberPickerDialog.getMaxValue())) {
                    val = (int)_numberPickerDialog.getMinValue();
                }

                picker.setValue(val);
            }

            picker.setOnValueChangedListener(valueChangeListener);
            picker.setWrapSelectorWheel(false);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            pickerLayout.addView(picker,layoutParams);
        }
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(pickerLayout,layoutParams);
    }
}
