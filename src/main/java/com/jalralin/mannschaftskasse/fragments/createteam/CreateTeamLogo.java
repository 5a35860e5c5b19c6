/*
 * Third step of team creation: it takes the name, season and league from its arguments, lets the
 * user pick a background from a spinner and load a logo from the gallery or the camera, and then
 * opens CreateTeamColors. Choosing a background swaps the large background image at once. A camera
 * capture first stores its target URI in mSelectedImage, and onActivityResult decodes that URI (or
 * the one the gallery returns) downsampled to the logo view's size. The logo bitmap is handed on
 * through the static DefaultApplication.MTemp, and the rest of the data through the bundle.
 */
package com.jalralin.mannschaftskasse.fragments.createteam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.IntentHelper;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.adapters.spinner.ImageAdapter;
import com.jalralin.mannschaftskasse.data.NamedImage;
import com.jalralin.mannschaftskasse.manager.RessourcesManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CreateTeamLogo extends Fragment {

  /**
   * Request codes handed to IntentHelper; onActivityResult compares only against the gallery code,
   * so every other successful result is read from mSelectedImage.
   */
  private static final int TAKE_PHOTO_CAMERA          = 7331;
  private static int       SELECT_PHOTO_FROM_GALLERY  = 6969;

  /**
   * URI of the photo to show: set to the temp file before the camera starts, or to the URI the
   * gallery returns; onActivityResult decodes whatever it holds.
   */
  private Uri       mSelectedImage;
  private ImageView mTeamLogoBackgroundImage;
  private ImageView mTeamLogoImage;
  private Spinner   mTeamLogoBackground;
  private View      mButtonLoadImage;

  private String mTeamName;
  private String mTeamSeason;
  private String mTeamLeague;

  @Override
  public View
  onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    // These three keys are the ones CreateTeamSeason puts into the bundle it passes on.
    Bundle args = super.getArguments();
    mTeamName   = args.getString( "teamname" );
    mTeamSeason = args.getString( "teamseason" );
    mTeamLeague = args.getString( "teamleague" );

    View v = inflater.inflate( R.layout.create_team_logo, container, false );

    mTeamLogoImage             = (ImageView) v.findViewById( R.id.image_teamlogo );
    mTeamLogoBackgroundImage   = (ImageView) v.findViewById( R.id.image_teamlogo_background );
    mTeamLogoBackground        = (Spinner)   v.findViewById( R.id.spinner_background );
    // Spinner positions follow the order of RessourcesManager.GetBackgrounds, so the position
    // saved on "next" indexes that list.
    mTeamLogoBackground.setAdapter( new ImageAdapter( super.getActivity(),
                                                      RessourcesManager.GetBackgrounds() ) );
    mButtonLoadImage = v.findViewById( R.id.button_loadimage );

    setupClickListener();
    setupNextListener( v );

    return v;
  }

  private void setupNextListener( View v ) {
    View.OnClickListener cl = new View.OnClickListener() {
      @Override
      public void onClick( View v ) {

        Bundle args = new Bundle();
        args.putString( "teamname",   mTeamName );
        args.putString( "teamseason", mTeamSeason );
        args.putString( "teamleague", mTeamLeague );

        // Only the spinner position is forwarded, not the drawable, so the next step must resolve
        // it against the same backgrounds list.
        args.putInt   ( "teamlogobg", mTeamLogoBackground.getSelectedItemPosition() );

        // The logo bitmap goes through a static field instead of the bundle; the cast needs the
        // logo view to hold a BitmapDrawable when the button is pressed.
        DefaultApplication.MTemp =
                      ( (BitmapDrawable) mTeamLogoImage.getDrawable()).getBitmap();

        AMyActivity act = DefaultApplication.GetActivity();
        if( act != null ) {
          act.updateContent( R.string.title_create_team, CreateTeamColors.class.getName(),
                             args, true );
        }
      }
    };
    v.findViewById( R.id.button_ok ).setOnClickListener( cl );
  }

  private void setupClickListener() {

    mTeamLogoBackground.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected( AdapterView<?> adapter, View v ,final int position, long id ){
        // Each selection shows the item's big resource variant in the background view behind the
        // logo.
        mTeamLogoBackgroundImage.setImageDrawable(
            CreateTeamLogo.super.getActivity().getResources().
                      getDrawable( ((NamedImage) adapter.getItemAtPosition(  position ))
                                   .getRessourceBig() ) );
      }

      @Override
      public void onNothingSelected( AdapterView<?> arg0 ) {}
    } );

    mButtonLoadImage.setOnClickListener( new View.OnClickListener() {

      @Override
      public void onClick( View v ) {
        // With a camera the user picks the source in a dialog; without one the gallery opens
        // directly.
        if( IntentHelper.IsCameraAvailable( CreateTeamLogo.super.getActivity() ) ) {
          photoSourceDialog();
        } else {
          IntentHelper.PickPhotoFromGallery( SELECT_PHOTO_FROM_GALLERY,  CreateTeamLogo.this );
        }
      }
    });
  }

  private void photoSourceDialog() {
    final AlertDialog.Builder dialog =
                              new AlertDialog.Builder( super.getActivity() );
    dialog.setTitle( "Foto auswählen..." );

    dialog.setItems( new String[] { "Gallerie", "Kamera", "Abbrechen" },
                     new DialogInterface.OnClickListener() {

      @Override
      public void onClick( DialogInterface dialog, int choice ) {
        // Items are matched by index: 0 is the gallery, 1 the camera, and any other choice only
        // dismisses the dialog.
        if( choice == 0 ) {
          IntentHelper.PickPhotoFromGallery( SELECT_PHOTO_FROM_GALLERY,
                                             CreateTeamLogo.this );

        } else if ( choice == 1 ) {
          try {
            // The temp file is created to reserve a unique name and then deleted, so only its path
            // goes to the camera as the output target.
            File photo = createTemporaryFile( "picture", ".jpg" );
            photo.delete();

            mSelectedImage = Uri.fromFile( photo );

            IntentHelper.TakePhotoWithCamera( TAKE_PHOTO_CAMERA, mSelectedImage,
                                              CreateTeamLogo.this );

          } catch( Exception e ) {
            // Any failure while creating the file shows a storage error toast, and no camera is
            // started.
            Toast.makeText( CreateTeamLogo.super.getActivity(),
                "Speicherfehler: Bitte überprüfen Sie die SD_Karte!",
                 Toast.LENGTH_SHORT ).show();
          }
        } else {
          dialog.dismiss();
        }
      }
     });
    dialog.show();
  }

  private File createTemporaryFile( String part, String ext ) throws Exception {
    // Temp files go to a hidden .temp folder at the external storage root; the result of mkdir is
    // not checked, so a failure surfaces later from createTempFile.
    File externalDir   = Environment.getExternalStorageDirectory();
    File tempDirectory = new File( externalDir.getAbsolutePath() + "/.temp/");
    if( !tempDirectory.exists() ) {
      tempDirectory.mkdir();
    }
    return File.createTempFile( part, ext, tempDirectory );
  }

  @Override
  public void onActivityResult ( int reqCode, int resCode, Intent data ) {
    super.onActivityResult( reqCode, resCode, data );

      // Cancelled picks leave the current logo untouched; for the camera, the URI stored before
      // launch is used because it is not read from data.
      if ( resCode == Activity.RESULT_OK ) {
        if( reqCode == SELECT_PHOTO_FROM_GALLERY ) {
          mSelectedImage = data.getData();

        }

        ImageView imageView =
             (ImageView) super.getView().findViewById( R.id.image_teamlogo );
        try {
          // The target size is the logo view's current laid-out width and height.
          imageView.setImageBitmap(
              getDownsampledBitmap( mSelectedImage, imageView.getWidth(),
                                    imageView.getHeight() ) );
        } catch ( IOException e ) {
          // An unreadable URI is only logged, and the previous logo stays shown.
          Log.w( "mApp", "File not found:" + e.getMessage() );
        }
      }
  }

  /**
   * Two decoding passes: the first, with inJustDecodeBounds, reads only the dimensions, then a
   * sample size is derived and the second pass decodes the reduced bitmap; the stream is reopened
   * because the first pass consumes it.
   */
  private Bitmap
  getDownsampledBitmap( Uri uri, int targetWidth, int targetHeight )
                        throws IOException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;

    InputStream inputStream =
              super.getActivity().getContentResolver().openInputStream( uri );
    BitmapFactory.decodeStream( inputStream, null, options );
    inputStream.close();

    // Example: a 3000x2000 photo for a 300x300 view gives max(round(10), round(6.67)) = max(10, 7)
    // = 10, so the larger ratio decides the reduction.
    int scaleFactor = (int)Math.max ( Math.round (
                                      (double)options.outWidth / targetWidth ),
                             Math.round ( (double)options.outHeight / targetHeight ) );

    options.inJustDecodeBounds = false;
    options.inSampleSize       = scaleFactor;
    options.inPurgeable        = true;

    inputStream = super.getActivity().getContentResolver().openInputStream( uri );
    Bitmap bitmap = BitmapFactory.decodeStream( inputStream, null, options );
    inputStream.close();
    return bitmap;
  }

}
