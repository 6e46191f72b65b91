package quabedor.flippad.activity.pdf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

import quabedor.flippad.R;

/**
 * Plays the one media file whose path comes in the launching intent; a single button toggles
 * between play and pause.
 */
public class MediaPlayerActivity extends AppCompatActivity {

    private String path_media;
    MediaPlayer mediaPlayer;
    ImageButton buttonPlay;

    // etat du MediaPlayer
    private int stateMediaPlayer;
    private boolean playOnStart;
    /**
     * A click is handled only in NotStarter, Playing or Pausing. The field starts at 0, which is
     * Error, so the button does nothing until preparation succeeds.
     */
    private final int stateMP_Error = 0;
    private final int stateMP_NotStarter = 1;
    private final int stateMP_Playing = 2;
    private final int stateMP_Pausing = 3;

    /**
     * Intent extra key. The caller must put the media path under this exact name.
     */
    private final String PATH_MEDIA = "media";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediaplayer);

        // Initialisation : affichage d'une Toolbar et d'un bouton "retour"
        Toolbar actionbar = (Toolbar) findViewById(R.id.toolbarLinkWebView);
        if (actionbar != null) {
            setSupportActionBar(actionbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The launching intent must carry extras, because getExtras() is dereferenced with no null
        // check.
        path_media = getIntent().getExtras().getString(PATH_MEDIA);

        // Récupérer le bouton
        buttonPlay = (ImageButton) findViewById(R.id.play);
        buttonPlay.setOnClickListener(buttonPlayPauseOnClickListener);

        // Initialiser le MediaPlayer
        initMediaPlayer();

    }

    // MediaPlayer pour "préparer les données" au lancement
    private void initMediaPlayer()
    {
        mediaPlayer = new MediaPlayer();
        // prepare() is synchronous, so onCreate waits here until the source is ready. Any of the
        // three failures leaves the state at Error, and button clicks are then ignored.
        try {
            // lit les données source à partir d'un fichier, d'une URL, etc...
            mediaPlayer.setDataSource(path_media);
            // Prépare le lecteur pour la lecture en mode SYNCHRONE
            // Le MediaPlayer entre dans l'état préparé
            mediaPlayer.prepare();
            // Mise à jour de l'état du MediaPlayer : prêt à lancer
            stateMediaPlayer = stateMP_NotStarter;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Mise à jour de l'état MediaPlayer : gestion des erreurs
            stateMediaPlayer = stateMP_Error;

        } catch (IllegalStateException e) {
            e.printStackTrace();
            stateMediaPlayer = stateMP_Error;
        } catch (IOException e) {
            e.printStackTrace();
            stateMediaPlayer = stateMP_Error;
        }
    }

    //Bouton pour soit : lancer le MediaPlayer, soit le mettre en PAUSE
    View.OnClickListener buttonPlayPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (stateMediaPlayer) {

                // Cas où le MediaPlayer n'est pas démarré
                case stateMP_NotStarter :
                    // The icon shows the action the next click will perform: pause while playing,
                    // play otherwise.
                    mediaPlayer.start();
                    buttonPlay.setImageResource(R.drawable.ic_action_playback_pause);
                    stateMediaPlayer = stateMP_Playing;
                    break;

                // Cas où le MediaPlayer est en cours d'écoute
                case stateMP_Playing :
                    mediaPlayer.pause();
                    buttonPlay.setImageResource(R.drawable.ic_action_playback_play);
                    stateMediaPlayer = stateMP_Pausing;
                    break;

                // Cas où le MediaPlayer en pause
                case stateMP_Pausing :
                    mediaPlayer.start();
                    buttonPlay.setImageResource(R.drawable.ic_action_playback_pause);
                    stateMediaPlayer = stateMP_Playing;
                    break;
            }
        }
    };

    // Leaving the screen (home key) pauses a playing sound, coming back plays it on. Back and up
    // have already released the player, and the activity is then finishing.
    @Override
    protected void onStop() {
        super.onStop();
        playOnStart = !isFinishing() && mediaPlayer.isPlaying();
        if (playOnStart) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (playOnStart) {
            mediaPlayer.start();
        }
    }

    // However the activity ends, the player is released; release() may follow an earlier one.
    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    // Fin de l'écoute du MediaPlayer
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The player is stopped and released before the activity finishes; after release()
            // this instance cannot be used again.
            mediaPlayer.stop();
            mediaPlayer.release();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Retour arrière : fin de l'écoute
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        mediaPlayer.stop();
        mediaPlayer.release();
        finish();
    }
}
