/*
 * Lets the user edit the current team's name, season, league, two colors, logo background and
 * logo, showing each change in a preview header and footer. Saving sends the form to a server task
 * and copies the values into the shared Team only after the server returns that team's id.
 * Deleting needs three confirmations and a password, sent as a SHA-1 hash. On success the team's
 * local data is cleared and team selection opens. A new logo comes from the gallery or the camera
 * through onActivityResult, is downsampled, and sets mIsLogoChanged so that save uploads it.
 */
package com.jalralin.mannschaftskasse.fragments.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.IntentHelper;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.SelectTeamActivity;
import com.jalralin.mannschaftskasse.abstracts.tasks.team.ADeleteTeamTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.team.AEditTeamWithLogoTask;
import com.jalralin.mannschaftskasse.adapters.spinner.ImageAdapter;
import com.jalralin.mannschaftskasse.data.NamedImage;
import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.interfaces.IParamAction;
import com.jalralin.mannschaftskasse.listener.TeamEdit_ClickListener;
import com.jalralin.mannschaftskasse.manager.RessourcesManager;
import com.jalralin.mannschaftskasse.uiObjects.ColorPickerDialog;
import com.jalralin.mannschaftskasse.util.SimpleSHA1;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EditTeamFragment extends Fragment  {
	/**
	 * A single listener serves the drawer, delete, OK, reset and load-image views, and it is built
	 * with this fragment.
	 */
	private TeamEdit_ClickListener mClickListener;
	
	private EditText mTeamName;
	private EditText mTeamSeason;
	private EditText mTeamLeague;
	private ImageView mTeamLogoImage;
	/**
	 * The two color swatches. Each one's background ColorDrawable is the only store of a color
	 * picked but not yet saved, and getTeamColor reads it back. Index 0 is the primary color,
	 * which also tints the header, footer and drawer.
	 */
	private View[] mTeamColor;
	private ImageView mTeamLogoBackgroundImage;
	private ImageView mTeamFooterBackgroundImage;
	private Spinner mTeamLogoBackground;
	public View mlDeleteTeam;
	public View mlLoadImage;
	public Button mlReset;
	public View mlOk;
	
	private TextView mTextBackgroundColor;
	private TextView mTextName;
	private TextView mTextSeason;
	private TextView mTextFooterColor;
	public ImageView mImageDrawer;

	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int TAKE_PHOTO_CAMERA = 7331;

	public static int SELECT_PHOTO_FROM_GALLERY = 6969;

	/**
	 * Holds the camera's output Uri before launch, or the picked gallery Uri afterwards. It is
	 * kept in onSaveInstanceState.
	 */
	private Uri mSelectedImage; // the image might be saved here

	/**
	 * Shared by delete and save. Each task's handleResult dismisses it, so it must be assigned
	 * before the task executes.
	 */
	private ProgressDialog mProgress;

	/**
	 * True only after a new bitmap has been shown. save sends the bitmap only then, and
	 * loadCurrentValues clears it again.
	 */
	private boolean mIsLogoChanged=false;

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		View view = _inflater.inflate(R.layout.team_edit, _container, false);
		mClickListener = new TeamEdit_ClickListener(this);
		// Restores the camera target Uri if the activity was recreated while the camera was open.
		if (_savedInstanceState != null)
			mSelectedImage = _savedInstanceState.getParcelable("selected_image");

		mTeamName = (EditText) view.findViewById(R.id.edit_teamname);
		mTeamSeason = (EditText) view.findViewById(R.id.edit_teamseason);
		mTeamLeague = (EditText) view.findViewById(R.id.edit_teamleague);
		mTeamLogoImage = (ImageView) view.findViewById(R.id.image_teamlogo);
		mTeamColor = new View[] { view.findViewById(R.id.text_teamcolor0), view.findViewById(R.id.text_teamcolor1) };
		mTeamLogoBackgroundImage = (ImageView) view.findViewById(R.id.image_teamlogo_background);
        mTeamFooterBackgroundImage = (ImageView) view.findViewById(R.id.image_teamlogo_background_footer);
		mTeamLogoBackground = (Spinner) view.findViewById(R.id.spinner_background);
		// The spinner position is what gets saved as the team's logo background index.
		mTeamLogoBackground.setAdapter(new ImageAdapter(super.getActivity(), RessourcesManager.GetBackgrounds()));
		
		mTextBackgroundColor = (TextView) view.findViewById(R.id.text_teamcolor);
		mTextName = (TextView) view.findViewById(R.id.text_teamname);
		mTextSeason = (TextView) view.findViewById(R.id.text_teamseason);
		mTextFooterColor = (TextView) view.findViewById(R.id.text_teamcolor_footer);
		
		((TextView) view.findViewById(R.id.text_pagetitle)).setText(R.string.title_team_settings);
		mImageDrawer = (ImageView) view.findViewById(R.id.image_drawer);
		mImageDrawer.setOnClickListener(mClickListener);
		TitlePanelSetup.SetupDrawerTitle(view);
		setupClickListener(view);
		// Runs after setupClickListener, so the spinner selection made here reaches the preview
		// images through onItemSelected.
		loadCurrentValues(true);

		// Logged only when statistics are allowed and a user is known. Only the user's rank is
		// sent.
		if (DefaultApplication.IsAllowStatistics()) {
			User currentUser = DefaultApplication.GetUserSelfManager().getCurrentUser();
			if (currentUser != null) {
				Map<String, String> params = new HashMap<String, String>();
				//USER PROPERTIES
				params.put("userrank", currentUser.getRank().name());
				FlurryAgent.logEvent("EDIT_TEAM_DISPLAYED", params);
			}
		}
return view;
	}

	/**
	 * Fills the form and preview from the current Team. It runs on creation with true and after a
	 * successful save with false, so the newly chosen bitmap is not replaced by the stored logo
	 * URL.
	 */
	public void loadCurrentValues(boolean _reloadLogo) {
    	Team t = DefaultApplication.GetTeamManager().getTeam();
		mTeamName.setText(t.getName());
		mTeamSeason.setText(t.getSeason());
		mTeamLeague.setText(t.getLeague());

		// An out-of-range stored index falls back to position 2. For example, with 5 backgrounds a
		// stored 7 selects position 2.
		if(t.getLogoBackground() >= 0 && t.getLogoBackground() < RessourcesManager.GetBackgrounds().size()) {
			mTeamLogoBackground.setSelection(t.getLogoBackground());
		} else {
			mTeamLogoBackground.setSelection(2);
		}
        mTeamFooterBackgroundImage.setImageResource(RessourcesManager.getBackgroundRessourceId(t.getLogoBackground()));
		
		if (_reloadLogo) {
			ImageLoader.getInstance().displayImage(t.getLogoUrl(), mTeamLogoImage, DefaultApplication.GetDisplayImageOptions());
		}
		
		// Color 0 tints the header label, footer and drawer, the same views the picker callback
		// updates for swatch 0.
		mTextBackgroundColor.setBackgroundColor(t.getColor(0));
		mTextName.setText(t.getName());
		mTextFooterColor.setBackgroundColor(t.getColor(0));
		mImageDrawer.setBackgroundColor(t.getColor(0));
		mTextSeason.setText(t.getSeason());
		
		mTeamColor[0].setBackgroundColor(t.getColor(0));
		mTeamColor[1].setBackgroundColor(t.getColor(1));
		mIsLogoChanged = false;
	}

	private void setupClickListener(View _view) {
		// A selection shows the item's big resource in both the logo background and the footer
		// preview.
		mTeamLogoBackground.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> _parent, View _view, int _position, long _id) {
				NamedImage img = (NamedImage)_parent.getItemAtPosition(_position);
				int res = img.getRessourceBig();
				mTeamLogoBackgroundImage.setImageResource(res);
                mTeamFooterBackgroundImage.setImageResource(res);
			}

			@Override
			public void onNothingSelected(AdapterView<?> _parent) {
				// does nothing
			}
		});

		mlDeleteTeam = _view.findViewById(R.id.button_delete_team);
		mlDeleteTeam.setOnClickListener(mClickListener);
		mlOk = _view.findViewById(R.id.button_ok);
		mlOk.setOnClickListener(mClickListener);
		mlReset = (Button) _view.findViewById(R.id.button_cancel);
		mlReset.setText(R.string.reset);
		mlReset.setOnClickListener(mClickListener);
		mlLoadImage = _view.findViewById(R.id.button_loadimage);
		mlLoadImage.setOnClickListener(mClickListener);

		// Each listener captures its own final view and index. The picker opens on the swatch's
		// current color. Only index 0 also recolors the header, footer and drawer.
		for (int i = mTeamColor.length - 1; i > -1; i--) {
			final View tc = mTeamColor[i];
			final int index = i;
			tc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					ColorPickerDialog dlg = new ColorPickerDialog(EditTeamFragment.super.getActivity(), getTeamColor(index), new IParamAction<Integer>() {
						@Override
						public void Do(Integer _color) {
							tc.setBackgroundColor(_color);
							if (index == 0) {
								mTextBackgroundColor.setBackgroundColor(_color);
								mTextFooterColor.setBackgroundColor(_color);
								mImageDrawer.setBackgroundColor(_color);
							}
						}
					});
					dlg.show();
				}
			});
		}
	}

	/**
	 * True only when name, season and league are all non-blank after trimming. For example, a
	 * season of "  " fails.
	 */
	public boolean checkForm() {
		return !mTeamName.getText().toString().trim().isEmpty() && !mTeamSeason.getText().toString().trim().isEmpty() && !mTeamLeague.getText().toString().trim().isEmpty();
	}

	/**
	 * Returns 0 when the background is not a ColorDrawable, for example a drawable set in the
	 * layout.
	 */
	private int getTeamColor(int _number) {
		Drawable drwbl = mTeamColor[_number].getBackground();
		return drwbl instanceof ColorDrawable ? ((ColorDrawable) drwbl).getColor() : 0;
	}

	/**
	 * First of three chained dialogs: each Yes opens the next one, and No has no listener, so it
	 * just closes the dialog.
	 */
	public void deleteTeamAsk0() {
		new AlertDialog.Builder(super.getActivity()).setMessage(super.getString(R.string.ask_delete_team0)).setNegativeButton(R.string.no, null)
		        .setPositiveButton(super.getString(R.string.yes), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface _dialog, int _which) {
				        deleteTeamAsk1();
			        }
		        }).create().show();
	}

	private void deleteTeamAsk1() {
		new AlertDialog.Builder(super.getActivity()).setTitle(R.string.ask_delete_short).setMessage(super.getString(R.string.ask_delete_team1))
		        .setNegativeButton(R.string.no, null).setPositiveButton(super.getString(R.string.yes), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface _dialog, int _which) {
				        deleteTeamAsk2();
			        }
		        }).create().show();
	}

	private void deleteTeamAsk2() {
		final EditText input = new EditText(super.getActivity());
		// The password is masked and only its SHA-1 hash leaves this method. A hashing exception
		// shows a toast and skips the deletion.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(super.getActivity()).setTitle(R.string.ask_delete_short).setMessage(super.getString(R.string.ask_delete_team2))
		        .setView(input).setNegativeButton(R.string.no, null).setPositiveButton(super.getString(R.string.yes), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface _dialog, int _which) {
				        try {
				        	String security = SimpleSHA1.SHA1(input.getText().toString());
				        	onlineDeleteTeam(security);
				        } catch (Exception _ex) {
                            Toast.makeText(EditTeamFragment.super.getActivity(), "Verschlüsselungsfehler!", Toast.LENGTH_SHORT).show();
				        }
			        }
		        }).create().show();
	}

	/**
	 * Shows a cancelable progress dialog whose cancel calls task.cancel(true). handleResult then
	 * dismisses it and acts on the result.
	 */
	private void onlineDeleteTeam(String _passwordHash) {
		final ADeleteTeamTask task = new ADeleteTeamTask() {
			@Override
			protected void handleResult(Boolean _result) {
				mProgress.dismiss();
				// Success needs both no task error and a non-null true result.
				if (!super.hasError() && _result != null && _result) {
					//local
					DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().remove(DefaultApplication.GetTeamManager().getTeam());
					int id = DefaultApplication.GetTeamManager().getTeam().getId();
					// Scans from the end and removes at most one selection entry whose team id
					// equals the deleted team's id.
					for(int i = DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().size() - 1; i >= 0;  i--) {
						TeamSelectionItem t = DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().get(i);
						if(t.mTeam.getId() == id) {
							DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().remove(t);
							break;
						}
					}
					// clear defrayals, appointments, news, user groups and users
					DefaultApplication.GetDefrayalManager().clear();
					DefaultApplication.GetAppointmentManager().clear();
					DefaultApplication.GetNewsManager().clear();
					DefaultApplication.GetUserGroupsManager().clear();
					DefaultApplication.GetUsersManager().clear();

					// The relaunch happens only when DefaultApplication holds an activity.
					// FLAG_ACTIVITY_CLEAR_TOP goes back to an existing SelectTeamActivity if one
					// is on the stack.
					Activity activity = DefaultApplication.GetActivity();
					if (activity != null) {
						Intent launchSelectTeam = new Intent(EditTeamFragment.super.getActivity(), SelectTeamActivity.class);
						launchSelectTeam.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(launchSelectTeam);
					}
				} else {
					// The task's error text is appended after ": " when the task reports one.
					// Otherwise only the generic error string shows.
					new AlertDialog.Builder(EditTeamFragment.super.getActivity())
					.setTitle(R.string.error)
					.setMessage(EditTeamFragment.super.getString(R.string.error) + (super.hasError() ? ": " + super.getError() : ""))
					.setPositiveButton(R.string.ok, null)
					.create().show();
				}
			}
		};
		mProgress = ProgressDialog.show(super.getActivity(), super.getString(R.string.please_wait), super.getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {
			// click cancel
			@Override
			public void onCancel(DialogInterface _dialog) {
				task.cancel(true);
			}
		});
		// Executed only after mProgress is assigned, because handleResult dismisses it.
		task.execute(_passwordHash);
	}

	public void save() {
		// The logo bitmap is passed only when mIsLogoChanged is true, taken from the drawable
		// currently shown. Otherwise null is passed.
		final AEditTeamWithLogoTask task = new AEditTeamWithLogoTask(mIsLogoChanged ? ((BitmapDrawable)mTeamLogoImage.getDrawable()).getBitmap() : null) {
			@Override
			protected void handleResult(Integer _result) {
				mProgress.dismiss();
				// Success means the returned id equals the current team's id. For example, a
				// result of 42 for team 42 applies the changes, and any other value or an error
				// shows the dialog.
				if (!super.hasError() && _result != null && _result == DefaultApplication.GetTeamManager().getTeam().getId()) {
					//local
					applyChangesAfterInternetSave();
				} else {
					new AlertDialog.Builder(EditTeamFragment.super.getActivity())
							.setTitle(R.string.error)
							.setMessage(EditTeamFragment.super.getString(R.string.error) + (super.hasError() ? ": " + super.getError() : ""))
							.setPositiveButton(R.string.ok, null)
							.create().show();
				}
			}
		};
		mProgress = ProgressDialog.show(super.getActivity(), super.getString(R.string.please_wait), super.getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {
			// click cancel
			@Override
			public void onCancel(DialogInterface _dialog) {
				task.cancel(true);
			}
		});
		// The argument order is name, season, league, color 0, color 1, then the background
		// position. The text fields are trimmed, as in applyChangesAfterInternetSave.
		task.execute(mTeamName.getText().toString().trim(), mTeamSeason.getText().toString().trim(), mTeamLeague.getText().toString().trim(),
				getTeamColor(0), getTeamColor(1), mTeamLogoBackground.getSelectedItemPosition());
	}

	/**
	 * Copies the trimmed form values into the shared Team only after the server confirmed them,
	 * notifies its observers, then refreshes the views without reloading the logo.
	 */
	private void applyChangesAfterInternetSave() {
		Team team = DefaultApplication.GetTeamManager().getTeam();
		team.setName(mTeamName.getText().toString().trim());
		team.setSeason(mTeamSeason.getText().toString().trim());
		team.setLeague(mTeamLeague.getText().toString().trim());
		team.setLogoBackground(mTeamLogoBackground.getSelectedItemPosition());
		team.setColor(getTeamColor(0), 0);
		team.setColor(getTeamColor(1), 1);
		team.notifyChanged();
		loadCurrentValues(false);
	}
	
	public void photoSourceDialog() {
		// CHOOSE FROM GALLERY, CAMERA, OR CANCEL
		AlertDialog.Builder dialog = new AlertDialog.Builder(super.getActivity());
		dialog.setTitle("Foto auswählen...");
		// Item index 0 is gallery, 1 is camera and 2 is cancel, matching the checks in onClick.
		dialog.setItems(new String[] { "Gallerie", "Kamera", "Abbrechen" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface _dialogInterface, int _which) {
				if (_which == 0) {
					// was clicked in Gallery
					IntentHelper.PickPhotoFromGallery(SELECT_PHOTO_FROM_GALLERY, EditTeamFragment.this);
				} else if (_which == 1) {
					// was clicked in Camera
					try {
						File photo = createTemporaryFile("picture", ".jpg");
						// The empty temp file is deleted again, so only its unique name becomes
						// the Uri the camera writes to.
						photo.delete();
						mSelectedImage = Uri.fromFile(photo);
						IntentHelper.TakePhotoWithCamera(TAKE_PHOTO_CAMERA, mSelectedImage, EditTeamFragment.this);
					} catch (Exception _ex) {
						// Any failure creating the file, such as missing external storage, ends
						// here and the camera is not started.
						Toast.makeText(EditTeamFragment.super.getActivity(), "Speicherfehler: Bitte überprüfen Sie die SD_Karte!", Toast.LENGTH_SHORT).show();
					}
				} else {
					// was clicked in Cancel
					_dialogInterface.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Creates a ".temp" folder under external storage if it is absent, then a uniquely named file
	 * in it. If the folder cannot be made, createTempFile throws.
	 */
	private File createTemporaryFile(String _part, String _ext) throws Exception {
		File sdc = Environment.getExternalStorageDirectory();
		sdc = new File(sdc.getAbsolutePath() + "/.temp/");

		if (!sdc.exists()) {
			sdc.mkdir();
		}
		return File.createTempFile(_part, _ext, sdc);
	}

	@Override
	public void onSaveInstanceState(Bundle _outState) {
		super.onSaveInstanceState(_outState);
		// The camera writes to this Uri; it must outlive a recreation of the activity meanwhile.
		_outState.putParcelable("selected_image", mSelectedImage);
	}

	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		// REACT ON THE PHOTO CHOOSER DIALOG
		super.onActivityResult(_requestCode, _resultCode, _data);
		// Canceled or failed results are ignored. For the camera, mSelectedImage already holds the
		// target Uri, set before launch or restored after recreation.
		if (_resultCode == Activity.RESULT_OK) {

			if (_requestCode == SELECT_PHOTO_FROM_GALLERY) {
				// was clicked in Gallery
				mSelectedImage = _data.getData();
			}
			// other case was clicked in Camera

			try {
				// loads the image downsampled to fit the logo view
				mTeamLogoImage.setImageBitmap(getDownsampledBitmap(mSelectedImage, mTeamLogoImage.getWidth(), mTeamLogoImage.getHeight()));
                mIsLogoChanged = true;
			} catch (IOException _e) {
				Log.w("mApp", "File not found:" + _e.getMessage());
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with
	 * inSampleSize set to the larger rounded ratio. For example, 4000x3000 into 200x200 gives
	 * max(20, 15) = 20. An image smaller than the target gives 0, which decodes at full size.
	 */
	private Bitmap getDownsampledBitmap(Uri fileUri, int targetWidth, int targetHeight) throws IOException {

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		InputStream stream = super.getActivity().getContentResolver().openInputStream(fileUri);
		BitmapFactory.decodeStream(stream, null, bmpFactoryOptions);
		stream.close();

		bmpFactoryOptions.inJustDecodeBounds = false;
		int scaleFactor = (int) Math.max(Math.round((double) bmpFactoryOptions.outWidth / targetWidth), Math.round((double) bmpFactoryOptions.outHeight / targetHeight));
		bmpFactoryOptions.inSampleSize = scaleFactor;

		bmpFactoryOptions.inPurgeable = true;
		// The stream is reopened because the bounds pass consumed the first one.
		stream = super.getActivity().getContentResolver().openInputStream(fileUri);
		Bitmap bmp = BitmapFactory.decodeStream(stream, null, bmpFactoryOptions);
		stream.close();

		return bmp;
	}
}
