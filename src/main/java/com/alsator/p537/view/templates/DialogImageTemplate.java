/*
 * Shows an image inside the base dialog view, taken from a drawable resource id or from a file
 * path. The constructor casts the dialog to DialogImage before running loadView and viewDidLoad,
 * because loadView reads that field. File images are decoded and rotated by their EXIF
 * orientation, and portrait results are sized to the screen width less two big margins. When a
 * file path is set, the button getters show only the close button; otherwise they use the base
 * template's rules.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.view.Styles.Styles;

import java.io.File;
import java.io.IOException;

public class DialogImageTemplate extends DialogBaseTemplate{

    private DialogImage _imageDialog;

    public DialogImageTemplate(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public DialogImageTemplate(DialogBase dialog,Context context) {
        super(dialog,context);
        _imageDialog = (DialogImage)dialog;
        this.loadView();
        this.viewDidLoad();
    }

    @Override
    protected void loadView() {
        super.loadView();

        // Nothing is added when the resource id is 0 and the path is null; a non-zero resource id
        // is used even if a path is also set.
        if(_imageDialog.getImageRes() != 0 || _imageDialog.getImagePath() != null) {

            ImageView image = new ImageView(this.getContext());
            RelativeLayout.LayoutParams lp = null;

            if(_imageDialog.getImageRes() != 0){
                image.setImageResource(_imageDialog.getImageRes());
            }else{

                File file = new File(_imageDialog.getImagePath());
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(_imageDialog.getImagePath());
                } catch (IOException e) {
                   e.printStackTrace();
                }

                // If the EXIF header can't be read, the method returns before the image view is
                // added, so the dialog shows no image.
                if(exif == null){
                    return;
                }

                // A missing orientation tag reads as normal, and only the three rotate values map
                // to degrees, so any other orientation keeps a rotation of 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotationInDegrees = 0;

                if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
                    rotationInDegrees = 90;
                }else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                    rotationInDegrees = 180;
                }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
                    rotationInDegrees = 270;
                }

                Matrix matrix = new Matrix();
                if(orientation != 0f){
                    matrix.preRotate(rotationInDegrees);
                }

                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // Makes a filtered, rotated copy of the whole bitmap; with a 90 degree tag, a
                // 4000x3000 photo becomes 3000x4000.
                Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(), matrix, true);
                image.setImageBitmap(adjustedBitmap);

                // Only portrait results get a fixed width; landscape file images and resource
                // images fall through to wrap-content below.
                if(adjustedBitmap.getHeight() > adjustedBitmap.getWidth()) {
                    lp = new RelativeLayout.LayoutParams(Styles.screenWidth() - Styles.marginBig() * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
            }

            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setAdjustViewBounds(true);

            if(lp == null) {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp.leftMargin = 0;
            lp.topMargin = 0;

            this.addView(image,lp);
        }
    }

    @Override
    public boolean getIsCloseButtonAvailable() {
        // A file image always shows the close button, while the ok and cancel getters below hide
        // those buttons; resource images keep the base rules for all three.
        return _imageDialog.getImagePath() == null ? super.getIsCloseButtonAvailable() : true;
    }

    @Override
    public boolean getIsOkButtonAvailable() {
        return _imageDialog.getImagePath() == null ? super.getIsOkButtonAvailable() : false;
    }

    @Override
    public boolean getIsCancelButtonAvailable() {
        return _imageDialog.getImagePath() == null ? super.getIsCancelButtonAvailable() : false;
    }
}
