/*
 * Shows a full-screen choice between two publication categories, each pictured by the cover of the
 * newest publication the database returns for that category, read from the app's private files
 * folder. Tapping either the cover area or the text area of a category opens HomeActivityMultiNew
 * with that category's code in the CODE_APP extra and then finishes this screen. The views and the
 * two cover paths are set up once in onCreate, and nothing else is kept.
 */
package quabedor.flippad.activity.main.multi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import quabedor.flippad.R;
import quabedor.flippad.database.DatabaseHandler;

public class ChoiceActivity extends Activity {

   private LinearLayout firstCoverLinear;
   private LinearLayout secondCoverLinear;
   private LinearLayout firstTextLinear;
   private LinearLayout secondTextLinear;
   private ImageView firstCoverButton;
   private ImageView secondCoverButton;
   private DatabaseHandler dbh;
   private String firstLocalURL;
   private String secondLocalURL;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

      setContentView(R.layout.activity_choice);

      firstCoverLinear = (LinearLayout) this.findViewById(R.id.firstCategoryImage);
      secondCoverLinear = (LinearLayout) this.findViewById(R.id.secondCategoryImage);
      firstTextLinear = (LinearLayout) this.findViewById(R.id.firstCategoryText);
      secondTextLinear = (LinearLayout) this.findViewById(R.id.secondCategoryText);
      firstCoverButton = (ImageView) this.findViewById(R.id.firstCategoryCover);
      secondCoverButton = (ImageView) this.findViewById(R.id.secondCategoryCover);

      dbh = new DatabaseHandler(this);

      // The path is filesDir/dl_foldername/dl_foldercovers/ followed by the last segment of the
      // cover URL, after its final '/'. For example, a cover URL ending in "img/cover12.jpg" gives
      // "cover12.jpg". A URL with no '/' makes lastIndexOf return -1, and adding 1 gives 0, so the
      // whole URL is used. The publication is read from the database twice for one path.
      firstLocalURL = getApplicationContext().getFilesDir().toString() + File.separator + getResources().getString(R.string.dl_foldername) + File.separator + getResources().getString(R.string.dl_foldercovers) + File.separator
            + dbh.getLastPublicationInCategory(getResources().getString(R.string.cat_first_tab))
            .getCoverurl().substring(dbh.getLastPublicationInCategory(getResources().getString(R.string.cat_first_tab))
                  .getCoverurl().lastIndexOf('/') + 1);
      secondLocalURL = getApplicationContext().getFilesDir().toString() + File.separator + getResources().getString(R.string.dl_foldername) + File.separator + getResources().getString(R.string.dl_foldercovers) + File.separator
            + dbh.getLastPublicationInCategory(getResources().getString(R.string.cat_second_tab))
            .getCoverurl().substring(dbh.getLastPublicationInCategory(getResources().getString(R.string.cat_second_tab))
                  .getCoverurl().lastIndexOf('/') + 1);

      // decodeFile returns null when the file is missing or can't be decoded, and
      // setImageBitmap(null) then leaves that cover empty instead of failing.
      Bitmap firstCoverBitmap = BitmapFactory.decodeFile(firstLocalURL);
      Bitmap secondCoverBitmap = BitmapFactory.decodeFile(secondLocalURL);

      firstCoverButton.setImageBitmap(firstCoverBitmap);
      secondCoverButton.setImageBitmap(secondCoverBitmap);

      // The four listeners differ only in the code they send. Both views of the first category
      // send cat_first_code, and both views of the second send cat_second_code.
      firstCoverLinear.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(ChoiceActivity.this, HomeActivityMultiNew.class);
            intent.putExtra(HomeActivityMultiNew.CODE_APP, getResources().getString(R.string.cat_first_code));
            startActivity(intent);
            // finish() takes this screen off the back stack, so Back from the home screen does not
            // come back to the choice.
            finish();
         }
      });

      secondCoverLinear.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(ChoiceActivity.this, HomeActivityMultiNew.class);
            intent.putExtra(HomeActivityMultiNew.CODE_APP, getResources().getString(R.string.cat_second_code));
            startActivity(intent);
            finish();
         }
      });

      firstTextLinear.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(ChoiceActivity.this, HomeActivityMultiNew.class);
            intent.putExtra(HomeActivityMultiNew.CODE_APP, getResources().getString(R.string.cat_first_code));
            startActivity(intent);
            finish();
         }
      });

      secondTextLinear.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(ChoiceActivity.this, HomeActivityMultiNew.class);
            intent.putExtra(HomeActivityMultiNew.CODE_APP, getResources().getString(R.string.cat_second_code));
            startActivity(intent);
            finish();
         }
      });
   }

   /**
    * onResume and onPause only call through to the superclass.
    */
   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void onPause() {
      super.onPause();
   }
}
