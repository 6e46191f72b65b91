/*
 * Hosts the settings screen: a toolbar whose navigation arrow acts as back, and a
 * PreferencesFragment built from R.xml.preferences. The fragment is added only on a fresh start,
 * because after a recreation the fragment manager restores the existing one, so no duplicate is
 * stacked. Two preference entries get click handlers. "openAbout" shows an information dialog, and
 * "openConnection" starts the account screen through an intent built from the static mContext,
 * which onCreate sets to the application context.
 */
package quabedor.flippad.activity.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.connection.AccountActivity;

public class PreferencesActivity extends AppCompatActivity{

    /**
     * Static so that the static nested fragment can build intents. It holds the application
     * context, so no destroyed instance of this activity is kept.
     */
    private static Context mContext;
    /**
     * Only its class is used, as the target of the intent started from the "openConnection"
     * preference.
     */
    private static AccountActivity accountActivity = new AccountActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);

        // Initialisation : affichage d'une Toolbar et d'un bouton "retour"
        Toolbar actionbar = (Toolbar) findViewById(R.id.toolbar);
        if (actionbar != null) {
            setSupportActionBar(actionbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.config_title));
            // The navigation arrow goes through onBackPressed, so it leaves the screen exactly as
            // the back key would.
            actionbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.contentPreferences, new PreferencesFragment()).commit();
        }
        // Set on every creation; the fragment reads it only when "openConnection" is tapped, which
        // happens after this method has returned.
        mContext = getApplicationContext();
    }

    public static class PreferencesFragment extends PreferenceFragment {

        /**
         * Rebuilt on each "openAbout" tap, so each dialog gets a fresh view.
         */
        private View dialogview;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // findPreference returns null when the key is absent, so both "openAbout" and
            // "openConnection" must stay in R.xml.preferences.
            Preference openAbout = getPreferenceScreen().findPreference("openAbout");
            openAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    dialogview = inflater.inflate(R.layout.dialog_infos, null);
                    ImageView infos_logo = (ImageView) dialogview.findViewById(R.id.infos_logo);
                    TextView infos_flippad_title = (TextView) dialogview.findViewById(R.id.infos_flippad_title);
                    TextView infos_flippad_client = (TextView) dialogview.findViewById(R.id.infos_flippad_client);

                    // Both strings are HTML resources, rendered through Html.fromHtml so that
                    // their markup shows as formatting.
                    infos_flippad_client.setText(Html.fromHtml(getResources().getString(R.string.infos_flippad_client)));

                    TextView infos_flippad_credits = (TextView) dialogview.findViewById(R.id.infos_flippad_credits);

                    infos_flippad_credits.setText(Html.fromHtml(getResources().getString(R.string.infos_flippad_credits)));

                    // TODO Décider d'afficher le logo ou le nom de FlipPad
                    if(infos_logo.getDrawable() == null){
                        // Only one of the logo and the title text shows: with no drawable in the
                        // layout the logo is hidden, otherwise the title is.
                        infos_logo.setVisibility(View.GONE);
                    }else{
                        infos_flippad_title.setVisibility(View.GONE);
                    }

                    // The dialog uses the Holo light dialog theme through a ContextThemeWrapper.
                    // OK has no listener, so it only closes the dialog, as back does since the
                    // dialog is cancelable.
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
                    // Ajout du texte du bouton Positif OK (en standard traduit)
                    builderSingle.setPositiveButton(android.R.string.ok, null);
                    builderSingle.setIcon(R.mipmap.ic_launcher);
                    builderSingle.setView(dialogview);
                    builderSingle.setCancelable(true);
                    builderSingle.create().show();
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            Preference openConnection = getPreferenceScreen().findPreference("openConnection");
            openConnection.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent i = new Intent(mContext, accountActivity.getClass());
                    startActivity(i);
                    return true;

                }
            });

        }
    }
}
