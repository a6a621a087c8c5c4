/*
 * Shows a contact form (name, email, mobile, comment) with photo slots and sends it as one feature
 * with image attachments to an ArcGIS feature service. Photos come back from the camera or the
 * gallery through onActivityResult, and each fills the next free child of photosLL, whose tag
 * holds the file path. Deleting a photo shifts the later ones back, so filled slots always start
 * at 0 with no gaps. Submitting runs submitAfterValidate, then editFeature, which initializes the
 * table, adds the feature at the current location, applies it, and only then applies the
 * attachments. Every failure goes through submitFailed; success pops the fragment off the back
 * stack.
 */
package ralvodex.supc.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.esri.core.geodatabase.GeodatabaseEditError;
import com.esri.core.geodatabase.GeodatabaseFeature;
import com.esri.core.geodatabase.GeodatabaseFeatureServiceTable;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.CallbackListener;
import com.esri.core.table.TableException;
import com.postalcode.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralvodex.supc.PostalCodeFileProvider;
import ralvodex.supc.base.BaseFragment;
import ralvodex.supc.managers.LocationManager;
import ralvodex.supc.managers.PermissionManager;
import ralvodex.supc.utils.AlertUtils;
import ralvodex.supc.utils.CredentialsStorage;
import ralvodex.supc.utils.DeviceUtils;
import ralvodex.supc.utils.ErrorUtils;
import ralvodex.supc.utils.ImageUtils;
import ralvodex.supc.utils.LanguageUtils;
import ralvodex.supc.utils.LocationUtils;
import ralvodex.supc.utils.NetworkUtils;
import ralvodex.supc.utils.TypeFaceUtils;

/**
 * Acts as its own click listener only for the add-photo button; the submit, dialog and delete
 * buttons get anonymous listeners.
 */
public class ContactUsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Attribute names of the feature's fields; editFeature uses the first four as keys of the
     * values map passed to GeodatabaseFeature.
     */
    public static final String KEY_NAME = "NAME";
    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_MOBILE = "MOBILE";
    public static final String KEY_COMMENTS = "COMMENTS";
    public static final String KEY_TYPE = "TYPE";

    /**
     * Built anew on every call to editFeature and disposed in onDestroy; the callbacks of one
     * submission all use the instance current at the time they run.
     */
    private GeodatabaseFeatureServiceTable featureServiceTable;

    // REQUEST CODES
    public static final int RESULT_LOAD_IMAGE = 111;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * gallery pick from a camera shot.
     */
    public static final int CAMERA_REQUEST = 1888;

    private Toolbar mToolBar;
    private EditText etName, etEmail, etMobNo, etComment;
    /**
     * Each child is one photo slot; its tag holds the image path, or null when the slot is empty,
     * and editFeature reads attachments from these tags.
     */
    private LinearLayout photosLL;
    /**
     * Index of the next empty slot, which is also the number of photos attached, because filled
     * slots are kept contiguous from 0.
     */
    private int emptyPhotoIndex = 0;
    private File cameraImg;
    /**
     * Path of the file the camera app writes into; it outlives a recreated fragment through
     * onSaveInstanceState.
     */
    private String mCameraPath;

    // toolbar components
    private ImageView ivSubmit;

    private ImageView ivTakePic;

    private boolean isFormatting;
    private boolean deletingHyphen;
    private int hyphenStart;
    private boolean deletingBackward;

    private List<String> imgs;
    /**
     * Labels read from the contactusTypes array resource and given to typesAdapter.
     */
    private String[] types;

    public ContactUsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contactus,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
        // Sets the toolbar title; setUpToolBar comes from BaseFragment.
        setUpToolBar(mToolBar, getActivity().getResources().getString(R.string.contactUsScreen_txt));

        photosLL = (LinearLayout) view.findViewById(R.id.photosLL);

        ivTakePic = (ImageView) view.findViewById(R.id.ivTakePic);
        ivTakePic.setOnClickListener(this);

        // toolbar buttons
        ivSubmit = (ImageView) mToolBar.findViewById(R.id.ivSubmit);
        // Validation, the network and location checks, and the upload all start from this toolbar
        // button.
        ivSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled straight away so a second tap can't start another submission. Every
                // early return in submitAfterValidate, and a failed submission, enables it again.
                ivSubmit.setEnabled(false);
                submitAfterValidate();
            }
        });
        // end toolbar buttons

        // spinner items
        View spinnerItemView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_spinner_item, null);
        ((TextView)spinnerItemView.findViewById(R.id.text1)).setTypeface(TypeFaceUtils.getAvenirLTStdLight());

        View dropdownItemView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_spinner_dropdown_item, null);
        ((TextView)dropdownItemView.findViewById(R.id.text1)).setTypeface(TypeFaceUtils.getAvenirLTStdLight());

        types = getActivity().getResources().getStringArray(R.array.contactusTypes);

        ArrayAdapter<String> typesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, types);
        typesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // end spinner items

        // edit texts for data to send
        etName = (EditText) view.findViewById(R.id.etName);
        etName.setTypeface(TypeFaceUtils.getAvenirLTStdLight());

        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etEmail.setTypeface(TypeFaceUtils.getAvenirLTStdLight());

        etMobNo = (EditText) view.findViewById(R.id.etPhone);
        etMobNo.setTypeface(TypeFaceUtils.getAvenirLTStdLight());

        etComment = (EditText) view.findViewById(R.id.etComment);
        etComment.setTypeface(TypeFaceUtils.getAvenirLTStdLight());

        // A screen made again (e.g. while the camera app was open) gets back the photo's path.
        if (savedInstanceState != null) {
            mCameraPath = savedInstanceState.getString("cameraPath");
        }

        // Tells the hosting toolbar that a child screen is open; onDestroy sends the matching
        // onToolbarBackPressed.
        if (mToolbarInterface != null) {
            mToolbarInterface.onFragmentChildOpen();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTakePic:
                // The choice dialog opens only when this call returns true; otherwise the tap does
                // nothing further.
                if (PermissionManager.getInstance(getActivity()).requestPermissionIfRequired((AppCompatActivity) getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    openChooseImageDialog();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera file path so a CAMERA_REQUEST result that reaches a recreated fragment
        // can still find the photo.
        outState.putString("cameraPath", mCameraPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mToolbarInterface != null) {
            mToolbarInterface.onToolbarBackPressed();
        }

        if (featureServiceTable != null) {
            // Releases the table created by the last submission, if any was made.
            featureServiceTable.dispose();
        }
    }

    public void openChooseImageDialog() {
        // A free slot exists while the photo count is below the slot count; with three slots and
        // three photos, 3 < 3 fails and the add button is disabled instead.
        if (emptyPhotoIndex < photosLL.getChildCount()) {
            showImageChoiceAlertDialog();
        } else {
            ivTakePic.setEnabled(false);
        }
    }

    private void setErrorEditText(EditText et, String msg) {
        et.setError(msg);
    }

    /**
     * Runs two passes: the first sets or clears an inline error on every field, so all empty
     * fields are marked at once; the second shows one snack message for the first problem, in the
     * order name, email, mobile, comment. For example, with name and comment empty, both fields
     * get inline errors and only the noName message appears. The upload starts only when all
     * checks pass and both the network and location services are available.
     */
    private void submitAfterValidate() {
        boolean validationSuccess = true;

        DeviceUtils.hideKeyboard(getView());

        if (etName.getText().toString().length() > 0) {
            setErrorEditText(etName, null);
        } else {
            setErrorEditText(etName, getActivity().getResources().getString(R.string.field_required_error));
            validationSuccess = false;
        }

        if (etMobNo.getText().toString().length() > 0) {
            setErrorEditText(etMobNo, null);
        } else {
            setErrorEditText(etMobNo, getActivity().getResources().getString(R.string.field_required_error));
            validationSuccess = false;
        }

        // An empty email gets the required error; a non-empty one that fails isValidEmail gets the
        // invalid error instead; only a valid email clears it.
        if (etEmail.getText().toString().length() <= 0) {
            setErrorEditText(etEmail, getActivity().getResources().getString(R.string.field_required_error));
            validationSuccess = false;
        } else if (etEmail.getText().toString().length() > 0 && !DeviceUtils.isValidEmail(etEmail.getText().toString())) {
            setErrorEditText(etEmail, getActivity().getResources().getString(R.string.invalidEmail_error));
            validationSuccess = false;
        } else {
            setErrorEditText(etEmail, null);
        }

        if (etComment.getText().toString().length() > 0) {
            setErrorEditText(etComment, null);
        } else {
            setErrorEditText(etComment, getActivity().getResources().getString(R.string.field_required_error));
            validationSuccess = false;
        }

        if (etName.getText().toString().length() <= 0) {
            showSnackMessage(getActivity().getResources().getString(R.string.noName_msg));
            validationSuccess = false;
        } else if (etEmail.getText().toString().length() <= 0) {
            showSnackMessage(getActivity().getResources().getString(R.string.noEmail_msg));
            validationSuccess = false;
        } else if (etEmail.getText().toString().length() > 0 && !DeviceUtils.isValidEmail(etEmail.getText().toString())) {
            showSnackMessage(getActivity().getResources().getString(R.string.invalidEmail_error));
            validationSuccess = false;
        } else if (etMobNo.getText().toString().length() <= 0) {
            showSnackMessage(getActivity().getResources().getString(R.string.noMob_msg));
            validationSuccess = false;
        } else if (etComment.getText().toString().length() <= 0) {
            showSnackMessage(getActivity().getResources().getString(R.string.noCmnt_msg));
            validationSuccess = false;
        }

        if (validationSuccess) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (LocationUtils.isLocationServicesEnabled(getActivity())) {
                    // The progress, the upload and the button's re-enabling on failure are all
                    // handled from here on by editFeature and submitFailed.
                    editFeature();
                } else {
                    ivSubmit.setEnabled(true);
                    LocationUtils.buildAlertDialog((AppCompatActivity) getActivity()).show();
                }
            } else {
                ivSubmit.setEnabled(true);
                showSnackMessage(getActivity().getResources().getString(R.string.noConnection_msg));
            }
        } else {
            ivSubmit.setEnabled(true);
        }
    }

    private void editFeature() {
        // Layer 0 of the feedback service, opened with the stored user credentials; the table must
        // be initialized before features can be added.
        featureServiceTable = new GeodatabaseFeatureServiceTable("https://services7.arcgis.com/YOUR_ORG_ID/arcgis/rest/services/SUPC_FEEDBACK_R2/FeatureServer",
                CredentialsStorage.getUserCredentials(), 0);

        // The progress stays up until submitFailed hides it or the final attachment callback does.
        showProgress(getActivity().getResources().getString(R.string.submitting_txt));

        featureServiceTable.initialize(new CallbackListener<GeodatabaseFeatureServiceTable.Status>() {
            @Override
            public void onCallback(GeodatabaseFeatureServiceTable.Status status) {
                // Any status other than INITIALIZED, or a missing activity, goes to the else
                // branch; an initialized table whose fragment is no longer added does nothing
                // further.
                if (status == GeodatabaseFeatureServiceTable.Status.INITIALIZED && getActivity() != null) {
                    if (ContactUsFragment.this.isAdded() && getActivity() != null) {

                        // Building the feature reads the EditTexts and the slot views, so it runs
                        // on the UI thread rather than in the table's callback thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> values = new HashMap<>();

                                values.put(KEY_NAME, etName.getText().toString());
                                values.put(KEY_EMAIL, etEmail.getText().toString());
                                values.put(KEY_MOBILE, etMobNo.getText().toString());
                                values.put(KEY_COMMENTS, etComment.getText().toString());

                                try {
                                    Point p = new Point(LocationManager.getInstance().getCurrentLocation().getX(),
                                            LocationManager.getInstance().getCurrentLocation().getY());

                                    // The current location's x and y are projected into the
                                    // table's spatial reference so the feature's geometry matches
                                    // the layer.
                                    Point ptProjected = GeometryEngine.project(p.getX(), p.getY(),
                                                    featureServiceTable.getSpatialReference());

                                    GeodatabaseFeature feature = new GeodatabaseFeature(values, ptProjected, featureServiceTable);

                                    // The feature is only staged in the table here; the returned
                                    // id is what the attachments are linked to before anything is
                                    // sent.
                                    long featureId = featureServiceTable.addFeature(feature);

                                    // Attachments are named after the slot position, so photos in
                                    // slots 0 and 1 become "1.jpeg" and "2.jpeg"; slots whose tag
                                    // is null or empty are skipped.
                                    for (int i = 0; i < photosLL.getChildCount(); i++) {
                                        String imgPath = (String) photosLL.getChildAt(i).getTag();

                                        if (imgPath != null && !imgPath.equals("")) {
                                            featureServiceTable.addAttachment(featureId,
                                                    new File(imgPath), "image/jpeg", (i + 1) + ".jpeg");
                                        }
                                    }

                                    // The feature is sent first, and the attachments only after it
                                    // is accepted; an empty error list means success.
                                    featureServiceTable.applyEdits(new CallbackListener<List<GeodatabaseEditError>>() {
                                        @Override
                                        public void onCallback(List<GeodatabaseEditError> geodatabaseEditErrors) {
                                            // The service refused the feature: nothing is sent on.
                                            if (!geodatabaseEditErrors.isEmpty()) {
                                                submitFailed(null);
                                                return;
                                            }
                                            // The screen may have gone meanwhile (e.g. rotated).
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideProgress();
                                                    // Swaps the progress text to the attachment message
                                                    // while the attachments upload.
                                                    showProgress(getActivity().getResources().getString(R.string.submittingAttach_txt));

                                                    // Sends the attachments staged by addAttachment for
                                                    // the feature just applied.
                                                    featureServiceTable.applyAttachmentEdits(new CallbackListener<List<GeodatabaseEditError>>() {
                                                        @Override
                                                        public void onCallback(List<GeodatabaseEditError> geodatabaseEditErrors) {
                                                            if (!geodatabaseEditErrors.isEmpty()) {
                                                                submitFailed(null);
                                                                return;
                                                            }
                                                            if (getActivity() == null) {
                                                                return;
                                                            }
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    hideProgress();
                                                                    // Leaves the screen once the attachments are stored.
                                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(Throwable throwable) {
                                                            throwable.printStackTrace();
                                                            submitFailed(throwable.getMessage());
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            submitFailed(e.getMessage());
                                        }
                                    });
                                } catch (TableException | IOException e) {
                                    e.printStackTrace();
                                    submitFailed(e.getMessage());
                                }
                            }
                        });
                    }
                } else {
                    // This branch also covers an INITIALIZED status with no activity, in which
                    // case submitFailed shows nothing.
                    Log.i("Contact", GeodatabaseFeatureServiceTable.Status.ERRORED.toString());

                    submitFailed(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                submitFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Ends a failed submission: the progress goes, submit is enabled again for another try and the
     * message (the general one when null) is shown. Table callbacks may come off the UI thread.
     */
    private void submitFailed(final String message) {
        // With no activity the failure is dropped: no progress is hidden and no message is shown.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    ivSubmit.setEnabled(true);
                    showSnackMessage(message != null ? message : getString(R.string.submitFailure_msg));
                }
            });
        }
    }

    /**
     * Offers camera or gallery; each button dismisses the dialog before starting its intent, and
     * tapping outside cancels without adding anything.
     */
    private void showImageChoiceAlertDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_get_image, null);

        Button cameraIBtn = (Button) mView.findViewById(R.id.camera_button);
        Button galleryIBtn = (Button) mView.findViewById(R.id.gallery_button);

        mBuilder.setView(mView);

        final AlertDialog alert = mBuilder.create();

        alert.setCanceledOnTouchOutside(true);

        cameraIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

                addImageFromCamera();
            }
        });

        galleryIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

                addImageFromGallery();
            }
        });

        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Applies the language stored in preferences again on every returned result.
        LanguageUtils.setLanguage((AppCompatActivity) getActivity(), LanguageUtils.getLanguageFromPrefs());

        switch (requestCode) {
            case RESULT_LOAD_IMAGE:
                // A cancelled pick adds nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();

                    String picturePath = "";

                    // With no cursor the URI's own path is used as the file path.
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, null, null, null, null);

                    if (cursor == null) {
                        picturePath = selectedImage.getPath();
                    } else {
                        cursor.moveToFirst();

                        // If the DATA column is missing or reading it throws, the error is logged
                        // and picturePath stays empty, so new File("") does not exist and the
                        // cannot-load message is shown.
                        int columnIndexMedia = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

                        try {
                            picturePath = cursor.getString(columnIndexMedia);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorUtils.catchException(e);
                        }

                        cursor.close();
                    }

                    File testFile = new File(picturePath);

                    // Only a file that exists on disk fills a slot, so the later upload has a real
                    // file to attach.
                    if (testFile.exists()) {
                        addImageToLayout(emptyPhotoIndex, picturePath);

                        emptyPhotoIndex++;

                        updateAddImageButtonState();
                    } else {
                        showSnackMessage(getString(R.string.cannotLoadImage_msg));
                    }
                }
                break;
            case CAMERA_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // Uses the path chosen in addImageFromCamera, possibly restored from the saved
                    // state; no existence check is made here.
                    addImageToLayout(emptyPhotoIndex, mCameraPath);

                    emptyPhotoIndex++;

                    updateAddImageButtonState();
                }
                break;
        }
    }

    private void updateAddImageButtonState() {
        // Three photos switch the add button to a grey look; any other count restores the yellow
        // one.
        if (emptyPhotoIndex == 3) {
            ivTakePic.setColorFilter(ContextCompat.getColor(getContext(), R.color.darkGray));
            ivTakePic.setBackgroundResource(R.drawable.background_dark_gray_border);
        } else {
            ivTakePic.setColorFilter(null);
            ivTakePic.setBackgroundResource(R.drawable.background_yellow_corner);
        }
    }

    private void addImageFromGallery() {
        // Picks from the external images collection; the result arrives as RESULT_LOAD_IMAGE with
        // a content URI in data.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * Fills the given slot: the path goes into the slot's tag for the upload, Glide shows the
     * image, and a delete button is bound to that slot.
     */
    private void addImageToLayout(final int index, String filePath) {
        View imgLayout = photosLL.getChildAt(index);

        imgLayout.setTag(filePath);

        ImageView ivImg = (ImageView) imgLayout.findViewById(R.id.ivPhoto);

        Glide.with(this).load(filePath).into(ivImg);

        TextView tvDelete = (TextView) imgLayout.findViewById(R.id.tvDelete);

        // The delete handler reads the slot index from this tag rather than capturing index,
        // because the shift-back below moves photos between slots and re-tags them.
        tvDelete.setTag(index);
        tvDelete.setVisibility(View.VISIBLE);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int deletedIndex = (Integer) v.getTag();

                // A delete always frees a slot, so adding becomes possible again even if the
                // button was disabled when all slots were full.
                ivTakePic.setEnabled(true);

                emptyPhotoIndex--;
                updateAddImageButtonState();

                // clear the deleted slot and shift the following photos one slot back
                for (int slot = deletedIndex; slot < photosLL.getChildCount(); slot++) {
                    View imgLayout = photosLL.getChildAt(slot);

                    ((ImageView) imgLayout.findViewById(R.id.ivPhoto)).setImageResource(0);

                    TextView tvDelete = (TextView) imgLayout.findViewById(R.id.tvDelete);

                    tvDelete.setTag(null);
                    tvDelete.setVisibility(View.GONE);

                    if (slot > deletedIndex) {
                        // The path is read before the tag is cleared at the end of this pass, so
                        // it can be moved to the previous slot.
                        String imgPath = (String) imgLayout.getTag();

                        if (imgPath != null) {
                            // addImageToLayout sets the new slot's tag and gives its delete button
                            // the new index, so later deletes still point at the right slot. Slot
                            // slot - 1 was cleared in the previous pass, so nothing is overwritten.
                            addImageToLayout(slot - 1, imgPath);
                        }
                    }

                    // Empties the slot's tag after any move, so editFeature skips it and it reads
                    // as free.
                    imgLayout.setTag(null);
                }
            }
        });
    }

    private void addImageFromCamera() {
        // Shows an alert instead of starting the camera when no app can handle the capture intent.
        if (!ImageUtils.isCameraIntentAvailable(getActivity())) {
            AlertUtils.showAlert((AppCompatActivity) getActivity(),
                    getString(R.string.couldNotStartCamera_msg), getString(R.string.ok_txt), false);
        } else {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // Photos go to a folder under the public DCIM directory, which is created first if
            // absent.
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/transad/transad");

            storageDir.mkdirs();

            // createTempFile appends its own suffix to this timestamp prefix, so two shots in the
            // same millisecond still get distinct files.
            String imageFileName = "IMG" + System.currentTimeMillis();

            try {
                // The file is created before the camera starts and its path kept in mCameraPath,
                // saved with the instance state, because the CAMERA_REQUEST result reads it back.
                cameraImg = File.createTempFile(imageFileName, ".jpg", storageDir);
                mCameraPath = cameraImg.getAbsolutePath();

                // The camera app is given a content URI from the file provider, not the raw path;
                // the authority is the package name plus ".file.path.provider".
                Uri photoURI = PostalCodeFileProvider.getUriForFile(getContext(),
                        getContext().getApplicationContext().getPackageName() + ".file.path.provider", cameraImg);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                // Grants the receiving camera app read access to the URI.
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);

            } catch (IOException e) {
                e.printStackTrace();
                // If the file cannot be created the camera is not started and a message is shown;
                // mCameraPath keeps its previous value.
                showSnackMessage(getString(R.string.couldNotStartCamera_msg));
            }
        }
    }
}
