/*
 * Edits one patient file: a name and a category field as text rows, an optional grid of previews
 * for its attached documents, and buttons to take or choose a picture. Picture requests go through
 * the shared MainActivity, with this template registered as its result listener. The returned
 * image path is handed to the container's add command and the layout is rebuilt. Tapping a preview
 * opens a PDF in an external viewer or runs the resource's dialog command. The row count grows
 * from two to three once documents exist, and the picture buttons are added after the last row.
 */
package com.alsator.p537.view.templates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerPatientFile;
import com.alsator.p537.valueObjects.ContainerPatientFileResource;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;

import java.io.File;

/**
 * Represents the template for a single patient file.
 *
 */
public class ContainerPatientFileTemplate extends ContainerTableInputBaseTemplate implements MainActivity.MainActivityResultListener {
    /**
     * Staticly creates ContainerPatientFileTemplate in <xyz>.xml.
     * 
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerPatientFileTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the ContainerPatientFileTemplate.
     * 
     * @param container
     *            The container which will provide the content.
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerPatientFileTemplate(ContainerBase container, Context context, AttributeSet attrs) {
        super(container, context, attrs);

        _patientFileContainer = (ContainerPatientFile) container;

        // Each camera capture targets this same fixed file, which onActivityResult reads back when
        // the result carries no data Uri.
        this._capturedPhotoFile = new File(Globals.directoryFiles(), "capture.jpg");

        loadView();
        this.viewDidLoad();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View button) {

        // The base handler runs first, before the picture buttons and previews are checked.
        super.onClick(button);

        if (button == this._choosePictureButton) {

            this.selectResourceWithAction(ResourceActionValueGallery);

        } else if (button == this._takePictureButton) {

            this.selectResourceWithAction(ResourceActionValueCapture);

        } else if (button.getTag() != null) {
            // Preview image views are tagged with their ContainerPatientFileResource in
            // addContentToView, so a tagged view is treated as a preview and cast to that type.
            ContainerPatientFileResource resourceContainer = (ContainerPatientFileResource) button.getTag();

            String path;

            // A non-empty identifier names a file inside Globals.directoryFiles(); otherwise the
            // stored file name is used as the path unchanged.
            if (resourceContainer.getIdentifier() != null && resourceContainer.getIdentifier().length() != 0) {
                path = Globals.directoryFiles() + "/" + resourceContainer.getIdentifier();
            } else {
                path = resourceContainer.getFileName();
            }

            // PDFs are opened in an external viewer
            if (resourceContainer.getIsPdfFile()) {
                File file = new File(path);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                MainActivity.getSharedActivity().startActivity(intent);
            } else {
                // Non-PDF resources go to their dialog command, and only when that command accepts
                // the path.
                if (resourceContainer.getDialogCommand().canExecute(path)) {
                    resourceContainer.getDialogCommand().execute(path);
                }
            }

            updateLayout();
        }
    }

    private void selectResourceWithAction(int resourceAction) {

        // Registering before starting the activity makes the shared activity route the result back
        // to onActivityResult here.
        MainActivity.getSharedActivity().setActivityResultListener(this);

        Intent intent;

        // Any action other than the gallery value is treated as a camera capture.
        if (resourceAction == ResourceActionValueGallery) {

            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

        } else {

            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // EXTRA_OUTPUT asks the camera to write the full image into that file instead of
            // returning it in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_capturedPhotoFile));
        }

        // The request code is fixed at 1, and onActivityResult does not check it.
        MainActivity.getSharedActivity().startActivityForResult(intent, 1);
    }

    private void didSelectResource(String path) {

        // The path is added only when the add command accepts it, but the layout is rebuilt either
        // way.
        if (_patientFileContainer.getAddCommand().canExecute(path)) {

            _patientFileContainer.getAddCommand().execute(path);
        }

        updateLayout();
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column; if the query
     * returns no cursor or a null value, the Uri's own path is used.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        String result = null;

        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            result = cursor.getString(columnIndex);
            cursor.close();
        }

        if (result == null) {

            result = uri.getPath();
        }

        return result;
    }

    private void addButtonsToView() {

        // Any earlier button is first removed from its parent, so repeated layout passes do not
        // leave duplicate buttons.
        if (this._takePictureButton != null && this._takePictureButton.getParent() != null) {
            ((ViewGroup) this._takePictureButton.getParent()).removeView(this._takePictureButton);
        }

        this._takePictureButton = addButton(CustomButton.Types.Action, R.string.PatientFileTakePicture);

        Drawable background = _takePictureButton.getBackground();
        // Alpha runs from 0 to 255, so 51 leaves the background about one fifth opaque; both
        // buttons get the same treatment.
        background.setAlpha(51);
        this._takePictureButton.setBackgroundDrawable(background);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this._takePictureButton.getLayoutParams();
        // Pulls the take-picture button up by the gap between the medium and minimal margins, so
        // it sits closer to the row above.
        layoutParams.topMargin -= (Styles.marginMedium() - Styles.marginMinimal());

        if (this._choosePictureButton != null && this._choosePictureButton.getParent() != null) {
            ((ViewGroup) this._choosePictureButton.getParent()).removeView(this._choosePictureButton);
        }

        this._choosePictureButton = addButton(CustomButton.Types.Action, R.string.PatientFileChoosePicture);

        background = _choosePictureButton.getBackground();
        background.setAlpha(51);
        this._choosePictureButton.setBackgroundDrawable(background);

        layoutParams = (RelativeLayout.LayoutParams) this._choosePictureButton.getLayoutParams();
        
        int top = layoutParams.topMargin;
        int height = this.getContext().getResources().getDimensionPixelSize(R.dimen.buttonActionHeight);
        
        // A one-pixel, full-width spacer is placed at the choose button's top margin plus the
        // action button height, so the content extends below that button.
        View spacingView = new View(this.getContext());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.topMargin = top + height;
        
        this._contentView.addView(spacingView, layoutParams);
    }

    @Override
    protected int getRowCount() {
        // The third row, for previews, exists only when the container holds at least one document.
        return _patientFileContainer.getDocumentObjects() != null && _patientFileContainer.getDocumentObjects().size() > 0 ? 3 : 2;
    }

    @Override
    protected int getHeightForRow(int row) {
        int result;

        if (_patientFileContainer.getDocumentObjects() != null && row == 2) {
            // Previews sit two per row, so the count is rounded up: five documents give three
            // rows, each one preview size plus a minimal margin tall.
            int rows = _patientFileContainer.getDocumentObjects().size() / 2;
            
            if (_patientFileContainer.getDocumentObjects().size() % 2 != 0) {
                rows++;
            }
            
            result = (Styles.defaultImagePreviewSize() + Styles.marginMinimal()) * rows;

        } else {
            result = super.getHeightForRow(row);
        }

        return result;
    }

    @Override
    protected String getTitleForRow(int row) {
        String result = null;

        switch (row) {
            case 0:
                result = getContext().getString(R.string.PatientFileName);
                break;
            case 1:
                result = getContext().getString(R.string.PatientFileCategoryField);
                break;
        }

        return result;
    }

    @Override
    public void addContentToView(ViewGroup cellView, int row) {

        switch (row) {

            case 0:
                this._nameTextField = addTextField(_patientFileContainer.getName(), cellView);
                break;

            case 1:
                this._categoryFieldTextField = addTextField(_patientFileContainer.getCategoryField(), cellView);

                // Without documents there is no row 2, so the picture buttons follow the category
                // field here.
                if (this.getRowCount() < 3) {
                    addButtonsToView();
                }
                break;

            case 2:
                int counter = 0;
                int top = 0;
                cellView.setBackgroundColor(Color.TRANSPARENT);
                LinearLayout layout = null;

                if (_patientFileContainer.getDocumentObjects() != null && _patientFileContainer.getDocumentObjects().size() != 0) {
                    RelativeLayout relativeCellView = (RelativeLayout) cellView;
                    int size = Styles.defaultImagePreviewSize();

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                    layoutParams.rightMargin = Styles.marginMinimal();

                    // two previews per row
                    for (ContainerPatientFileResource resource : _patientFileContainer.getDocumentObjects()) {

                        // Every even index starts a new horizontal row placed top pixels down, and
                        // top then grows by one preview plus a minimal margin; for example, the
                        // third preview starts the second row at that offset.
                        if (counter % 2 == 0) {
                            RelativeLayout.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            rowLayoutParams.topMargin = counter == 0 ? 0 : top;

                            layout = new LinearLayout(this.getContext());

                            relativeCellView.addView(layout, rowLayoutParams);

                            layout.setOrientation(LinearLayout.HORIZONTAL);

                            top += Styles.marginMinimal() + size;
                        }

                        ImageView resourceImageView = new ImageView(this.getContext());

                        layout.addView(resourceImageView, layoutParams);

                        resourceImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                        // Each preview uses this template as its click listener, and onClick finds
                        // the resource through the tag set next.
                        resourceImageView.setOnClickListener(this);

                        resourceImageView.setTag(resource);

                        if (resource.getIsPdfFile()) {
                            resourceImageView.setImageResource(R.drawable.icon_general_notes);
                        } else {
                            resourceImageView.setImageResource(R.drawable.icon_change_background);
                        }

                        counter++;
                    }

                    // The buttons are added after the preview grid so they appear below its last
                    // row.
                    addButtonsToView();

                } else {
                    addButtonsToView();
                }
                break;
        }
    }

    // TextWatcher

    @Override
    public void afterTextChanged(Editable s) {

        // _currentTextField is compared by identity with the two fields to decide which container
        // property receives the edited text.
        if (_currentTextField == this._nameTextField) {

            this._patientFileContainer.setName(s.toString());

        } else if (_currentTextField == this._categoryFieldTextField) {

            this._patientFileContainer.setCategoryField(s.toString());
        }
    }

    // MainActivityResultListener

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled or failed requests leave the container unchanged.
        if (resultCode == Activity.RESULT_OK) {

            // A camera result that used EXTRA_OUTPUT may come back without data, so a missing Uri
            // is taken to mean the capture file holds the new photo.
            if (intent == null || intent.getData() == null) {

                this.didSelectResource(this._capturedPhotoFile.getAbsolutePath());

            } else {

                Uri uri = intent.getData();

                String path = getPath(uri);

                this.didSelectResource(path);
            }
        }
    }

    private ContainerPatientFile _patientFileContainer;
    private CustomButton _choosePictureButton;
    private CustomButton _takePictureButton;

    private TextView _nameTextField;
    private TextView _categoryFieldTextField;

    private File _capturedPhotoFile;

    /**
     * These action codes are passed to selectResourceWithAction; they only pick the intent and are
     * not sent to the activity.
     */
    private final int ResourceActionValueCapture = 1;
    private final int ResourceActionValueGallery = 2;
}
