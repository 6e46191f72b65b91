/*
 * Shows either a login form or an account screen, chosen once in onCreate from the "subscription"
 * boolean in the default shared preferences. The login button passes the typed credentials, the
 * plist name, the app code from the launching intent and the device's ANDROID_ID to
 * ConnectionService, which answers through broadcasts on ConnectionService.NOTIFICATION. The
 * receiver is live only between onResume and onPause; it matches the "message" extra, updates the
 * status text and, on success, stores subscription as true. Disconnecting stores false and, once
 * its dialog is dismissed, restarts the activity so onCreate inflates the matching layout.
 */
package quabedor.flippad.activity.main.connection;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dd.processbutton.iml.ActionProcessButton;

import java.io.File;

import quabedor.flippad.R;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.service.ConnectionService;

public class AccountActivity extends AppCompatActivity {
    /**
     * Keeps the activity so the click listener can build the service intent, since this inside the
     * listener refers to the listener.
     */
    Context context;

    /**
     * Static, and overwritten by every onCreate with the application's package name.
     */
    public static String PACKAGE_NAME;
    /**
     * Intent extra key under which the launching intent must supply the app code; without it
     * code_app stays null and is forwarded as null.
     */
    public static String CODE_APP = "code_app";

    TextView title, form_connection_status, tv_connected_as, tv_connected_username;
    Button form_connection_button, form_disconnection_button;
    EditText form_connection_login, form_connection_pass;
    SharedPreferences settings;

    String device_number, plist, plist_path, login_value, pass_value, code_app;
    DatabaseHandler dbh;
    boolean isconnected;

    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        code_app = getIntent().getStringExtra(CODE_APP);
        dbh = new DatabaseHandler(getApplicationContext());

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Read only here, so later changes to the flag do not swap the layout until a new instance
        // is created; this is why both a success with a changed login and a disconnection restart
        // the activity.
        isconnected = settings.getBoolean("subscription", false);

        if (!isconnected) {
            setContentView(R.layout.activity_connection);
        } else {
            setContentView(R.layout.activity_account);
        }
        // The null check lets a layout without this toolbar load; when the toolbar is present, its
        // up arrow behaves like the back button.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarAccount);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        PACKAGE_NAME = getApplicationContext().getPackageName();
        context = this;
        // Runs for both layouts, so each must contain tv_connect_title or setText fails with a
        // NullPointerException.
        title = (TextView) findViewById(R.id.tv_connect_title);
        title.setText(R.string.connect_title);

        if (!isconnected) {
            // The cast requires btn_connect in the connection layout to be an ActionProcessButton,
            // otherwise a ClassCastException ends onCreate.
            form_connection_button = (ActionProcessButton) findViewById(R.id.btn_connect);
            form_connection_login = (EditText) findViewById(R.id.username);
            // Requests an email-address keyboard for the login field.
            form_connection_login.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
            login_value = form_connection_login.getText().toString().trim();
            form_connection_pass = (EditText) findViewById(R.id.password);
            // Forces the default typeface on the password field while the transformation method
            // masks each typed character.
            form_connection_pass.setTypeface(Typeface.DEFAULT);
            form_connection_pass.setTransformationMethod(new PasswordTransformationMethod());
            pass_value = form_connection_pass.getText().toString().trim();
            form_connection_status = (TextView) findViewById(R.id.tv_connect_status);

            //PLIST
            plist = "laclasse.plist";
            plist_path = getFilesDir() + File.separator + plist;

            //android_id
            device_number = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            form_connection_button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent connect_intent = new Intent(context, ConnectionService.class);

                    // The fields are read again at click time, so the service receives what is
                    // typed now rather than the values read during onCreate.
                    login_value = form_connection_login.getText().toString().trim();
                    pass_value = form_connection_pass.getText().toString().trim();
                    connect_intent.putExtra("plist", plist);
                    connect_intent.putExtra("id", login_value);
                    connect_intent.putExtra("password", pass_value);
                    connect_intent.putExtra("code_app", code_app);
                    connect_intent.putExtra("code_dev", device_number);
                    // Each click starts the service with a new intent, so repeated clicks send
                    // repeated connection requests.
                    startService(connect_intent);
                }
            });
        } else {
            tv_connected_as = (TextView) findViewById(R.id.tv_connected_as);
            tv_connected_as.setText(getResources().getString(R.string.connect_succeed));

            form_disconnection_button = (ActionProcessButton) findViewById(R.id.btn_disconnect);

            form_disconnection_button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    deconnectionDialog();
                }
            });
        }
    }

    /**
     * Handles ConnectionService broadcasts by comparing the message text against string resources
     * or a fixed literal; messages that match nothing are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action;
            Bundle extras = intent.getExtras();
            // A broadcast without extras is ignored entirely.
            if (extras != null) {
                action = extras.getString("message");
                String new_id = extras.getString("newLogin");

                if (getResources().getString(R.string.connect_wait).equals(action)) {
                    form_connection_status.setText(getResources().getString(R.string.connect_wait));
                } else if (getResources().getString(R.string.connect_succeed).equals(action)) {
                    try {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        // apply writes the flag asynchronously; finish then closes this screen
                        // without reopening it in the account layout.
                        sharedPref.edit().putBoolean("subscription", true).apply();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        form_connection_status.setText("Erreur : " + e.getMessage());
                    }
                } else if ("Vous êtes connectés. Attention, votre identifiant sera désormais votre adresse e-mail.".equals(action)) {
                    try {
                        //Incorporate data in sharedpreferences
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        final SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("subscription", true).apply();

                        //Dialog Message if Login is changed
                        AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
                        builder.setMessage("Vous êtes connectés. Nouveau ! Vous pouvez maintenant vous connecter directement grâce à l’adresse e-mail que vous avez renseignée lors de la souscription à votre abonnement : " + new_id)
                                .setTitle("Authetification réussie");

                        //Get the AlertDialog from create()
                        AlertDialog dial = builder.create();
                        // The dismiss listener is attached after show, which still works because
                        // dismissal comes later, from the user.
                        dial.show();
                        dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Finishing and starting a fresh instance makes onCreate read
                                // subscription as true and inflate the account layout.
                                finish();
                                Intent intent = new Intent(AccountActivity.this, AccountActivity.class);
                                startActivity(intent);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        form_connection_status.setText("Erreur : " + e.getMessage());
                    }
                } else if (getResources().getString(R.string.connect_error_empty).equals(action)) {
                    Log.d("DEBUG RECEIVER", action);
                    form_connection_status.setText(getResources().getString(R.string.connect_error_empty));
                } else if (getResources().getString(R.string.no_internet_title).equals(action)) {
                    Log.d("DEBUG RECEIVER", action);
                    form_connection_status.setText(getResources().getString(R.string.no_internet_title));
                }

                // Separate from the chain above: disconnection messages are only logged, never
                // shown.
                if (getResources().getString(R.string.deconnect_message_0).equals(action)) {
                    Log.d("DECONNEXION", "MESSAGE DE DECONNEXION 0");
                } else if (getResources().getString(R.string.deconnect_error).equals(action)) {
                    Log.d("ERREUR DE DECO", "ERREUR DE DECONNEXION");
                }
            }
        }
    };

    private void deconnectionDialog() {
        // The flag is cleared before the dialog appears, so the account counts as disconnected
        // however the dialog is closed.
        settings.edit().putBoolean("subscription", false).apply();
        //Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
        builder.setMessage(R.string.deconnect_succeed)
                .setTitle(R.string.deconnect_button);
        final AlertDialog dialog = builder.create();

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Restarting lets onCreate see subscription as false and show the login form
                // again.
                finish();
                Intent intent = new Intent(AccountActivity.this, AccountActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // Registered on each resume and removed in onPause, so broadcasts sent while the screen is
        // paused are lost; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(ConnectionService.NOTIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // Calling finish after the default back handling makes sure the activity ends, which the
        // toolbar's up arrow also relies on.
        super.onBackPressed();
        finish();
    }

}
