package quabedor.flippad.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import quabedor.flippad.Flippad;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.PublicationDescription;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.function.Decompress;
import quabedor.flippad.function.Internet;

/**
 * Service chargé de telecharger, extraire les publications
 */
public class DownloadService extends IntentService {

    protected Flippad flippad;
    private NotificationManager nm;
    NotificationCompat.Builder builder;
    public static final String URL = "urlpath";
    public static final String FILENAME = "filename";
    public static final String FOLDERPATH = "filepath";
    public static final String EXTRACT = "extractpath";
    public static final String ISEXTRACT = "checkextract";
    public static final String NOTIFICATION = PublicationDescription.PACKAGE_NAME;
    public static final String MESSAGE = "message";
    String url_path;
    String file_name;
    String file_path;
    String folder_path;
    String extract_path;
    boolean is_extract;
    File[] listefichiers;
    DatabaseHandler dbh;
    String folder_full_path;
    int totalSize = 0;
    int progressSize = 0;
    int progressPercent = 0;

    /**
     * IntentService runs intents one at a time on a worker thread. The fields are reassigned for
     * each intent, so requests do not share state.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        dbh = new DatabaseHandler(this.getApplicationContext());

        // récupération des arguments passé au service
        is_extract = intent.getBooleanExtra(ISEXTRACT, false);
        extract_path = intent.getStringExtra(EXTRACT);
        url_path = intent.getStringExtra(URL);
        folder_path = intent.getStringExtra(FOLDERPATH);
        file_name = intent.getStringExtra(FILENAME);

        Log.d("LOG 1 DLService", "extract_path : " + extract_path + " || url_path : " + url_path + " || folder_path : "
                + folder_path + " || file_name : " + file_name);

        // reformate les champs au cas ou la publication contienne des espaces
        extract_path = extract_path.replace(" ", "%20");
        url_path = url_path.replace(" ", "%20");
        url_path = url_path.replace("°", "%C2%B0");
        folder_path = folder_path.replace(" ", "-");
        file_name = file_name.replace(" ", "-");
        // le fichier est toujours enregistré directement dans le répertoire de la publication
        file_name = new File(file_name).getName();
        Log.d("LOG 2 DLService", "extract_path : " + extract_path + " || url_path : " + url_path + " || folder_path : "
                + folder_path + " || file_name : " + file_name);
        // booléen vrai si le fichier à télécharger est l'extrait pdf
        // sinon faux

        File dossier;
        File output;
        if (is_extract) {
            // Extracts and full documents go to separate subfolders of the publication folder,
            // named by resources.
            folder_full_path = folder_path + File.separator + getResources().getString(R.string.dl_extractdocs);
            file_path = folder_full_path + File.separator + file_name;
            dossier = new File(folder_full_path);
        } else {
            folder_full_path = folder_path + File.separator + getResources().getString(R.string.dl_fulldocs)
                    + File.separator;
            file_path = folder_full_path + File.separator + file_name;
            dossier = new File(folder_full_path);
        }
        output = new File(folder_full_path, file_name);

        // The directory is created before listing, so listFiles normally returns an array rather
        // than null.
        if (!dossier.exists()) {
            // si le répertoire n'existe pas
            dossier.mkdirs();
        }
        Log.d("FICHIERS", " dossier_full : " + dossier.getPath() + " , folder_full_path : " + folder_full_path
                + " , file_name : " + file_name + " , extract path PDF : " + extract_path);
        listefichiers = new File(folder_full_path).listFiles();

        boolean downloaded = false;

        // A PDF named with main, sample, extrait or download_url marks the publication as present.
        // A zip found here is extracted straight away.
        for (File fichier : listefichiers) {
            if (fichier.isFile()) {
                Log.d("BOUCLE DE NOM", fichier.getName());
                if (fichier.getName().endsWith(".pdf") || fichier.getName().endsWith(".PDF")) {
                 if (fichier.getName().contains("main") || fichier.getName().contains("sample") || fichier.getName().contains("extrait") || fichier.getName().contains("download_url")) {
                    Log.d("BOUCLE DE NOM", "passe true");
                    downloaded = true;
                    }
                }
                if (fichier.getName().endsWith(".zip") || fichier.getName().endsWith(".ZIP")) {
                    Log.d("BOUCLE LA 2 ", fichier.getName());
                    publishResults(getResources().getString(R.string.download_finish));
                    unZipTask(fichier.getPath(), folder_full_path);
                } else if (fichier.getName().endsWith(".pdf") && fichier.getName().endsWith(".PDF")) {
                    Log.d("BOUCLE LA 3 ", fichier.getName());
                    publishResults(getResources().getString(R.string.opening_file));
                }
            }
        }
        try {
            // Any PDF in the folder counts as already downloaded, not only the names checked
            // above, so the network is skipped whenever one exists.
            for (int j = 0; j < listefichiers.length; j++) {
                if (listefichiers[j].isFile() && (listefichiers[j].getName().endsWith(".pdf")
                        || listefichiers[j].getName().endsWith(".PDF"))) {
                    downloaded = true;
                    Log.d("NOM FICHIER", listefichiers[j].getName() + " et " + listefichiers[j].getPath());
                    downloaded = true;
                }
            }
        } catch (Exception e) {
            Log.d("ERREUR", "Taille : " + listefichiers.length + " Message : " + e);
        }

        // A publication already present only triggers an opening message. Otherwise it is
        // downloaded, but only when online.
        if (downloaded) {
            // si un fichier pdf est déjà présent dans le répertoire
            if (is_extract) {
                // si le fichier à ouvrir est l'extrait pdf
                publishResults(getResources().getString(R.string.opening_extract));
            } else if (!is_extract) {
                // si le fichier à ouvrir est la publication complete
                publishResults(getResources().getString(R.string.opening_file));
            }
        } else if (Internet.isOnline(getApplicationContext())) {
            Log.d("PASSE A", is_extract + " downloaded = " + downloaded);
            InputStream input = null;
            FileOutputStream fileoutput = null;
            try {
                publishResults(getResources().getString(R.string.download_progress));
                // on met à jour le message du dialog de téléchargement
                URL url = null;
                if (is_extract) {
                    url = new URL(extract_path);
                } else if (!is_extract) {
                    url = new URL(url_path);
                }
                // on ouvre une connexion vers l'url
                URLConnection connection = url.openConnection();

                Log.d("PASSE A", "url_path = " + url_path + " extract_path = " + extract_path + " output = " + output);

                // The bytes come from the stream returned by url.openStream(). The separate
                // connection only supplies the content length used for the percentage.
                input = new BufferedInputStream(url.openStream(), 8192);
                // Opening the stream overwrites any file already at output.
                fileoutput = new FileOutputStream(output.getPath());

                // En fonction du choix utilisateur des notifications de téléchargement
                if (getString(R.string.notifications_download).equals("1")) {

                    Intent notificationIntent = new Intent(this, PublicationDescription.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                    nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // builder and nm are only assigned when notifications_download is "1", and only
                    // here: unZipTask, also reached from the folder scan, checks builder itself.
                    builder = new NotificationCompat.Builder(this);

                    builder.setContentTitle(getString(R.string.notif_name))
                            .setContentText(getString(R.string.notif_download_progress)).setSmallIcon(R.drawable.ic_action_download)
                            .setAutoCancel(true).setColor(getResources().getColor(R.color.notification_background));

                }

                // on récupère la taille de l'élément à télécharger (-1 si inconnue)
                totalSize = connection.getContentLength();

                byte data[] = new byte[1024];

                // The counters are reset here because the fields keep their values from the
                // previous intent.
                progressSize = 0;
                progressPercent = 0;
                int lastPercent = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // tant que lecture du fichier à télécharger n'est pas à sa fin
                    progressSize += count;
                    // pourcentage téléchargé
                    progressPercent = totalSize > 0 ? (int) (((long) progressSize * 100) / totalSize) : 0;
                    // mise à jour du message du dialog de téléchargement
                    publishResults("" + progressPercent);
                    fileoutput.write(data, 0, count);

                    // The notification is rebuilt only when the integer percent changes, so it
                    // gets at most about 101 updates however many 1024-byte reads there are. The
                    // broadcast above is still sent on every read.
                    if (lastPercent != progressPercent) { // update every 1.0%

                        // D'une part on a bien activé les notifications dans les préférences
                        // D'autres par le téléphone doit être au minimum en KitKat

                        if (getString(R.string.notifications_download).equals("1") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                            builder.setProgress(100, progressPercent, false);
                            // Id 1 is reused for every notify call, so one notification is updated
                            // in place rather than new ones being stacked.
                            nm.notify(1, builder.build());

                        }
                        lastPercent = progressPercent;
                    }

                }

                // on écrit les données restantes dans le fichier
                fileoutput.flush();
                // on ferme les tuyaux (ne jamais oublier de fermer les tuyaux)
                fileoutput.close();
                input.close();

                Log.d("IL PASSE ", "AVANT LA LISTEFICHIER");

                // The folder is listed again so the file just written is included in the scan.
                listefichiers = new File(folder_full_path).listFiles();

                for (File itemlist : listefichiers) {
                    Log.d("IL PASSE ", "DANS LA LISTEFICHIER");
                    if (itemlist.isFile()) {

                        // A name containing "sample" is tested first, so a sample file is reported
                        // as the extract even if it ends in .zip, and it is not unzipped.
                        if (itemlist.getName().startsWith("sample") || itemlist.getName().contains("sample")) {
                            Log.d("BOUCLE LA 1 ", itemlist.getName());

                            if (getString(R.string.notifications_download).equals("1")) {

                                builder.setContentText( getString(R.string.notif_download_complete))
                                        .setProgress(0,0,false).setSmallIcon(R.drawable.ic_action_tick)
                                        .setDefaults(Notification.DEFAULT_ALL).setColor(getResources().getColor(R.color.notification_background));

                                nm.notify(1, builder.build());

                            }

                            publishResults(getResources().getString(R.string.opening_extract));

                        } else if (itemlist.getName().endsWith(".zip") || itemlist.getName().endsWith(".ZIP")) {
                            Log.d("BOUCLE LA 2 ", itemlist.getName());

                            if (getString(R.string.notifications_download).equals("1")) {

                                builder.setContentText( getString(R.string.notif_loading))
                                        .setProgress(0, 0, true).setSmallIcon(R.drawable.ic_action_reload)
                                        .setColor(getResources().getColor(R.color.notification_background));

                                nm.notify(1, builder.build());
                            }

                            // file_path is the downloaded file. Extraction and deletion happen
                            // only if it ends in lowercase ".zip".
                            unZipTask(file_path, folder_full_path);

                        } else if (itemlist.getName().endsWith(".pdf") || itemlist.getName().endsWith(".PDF")) {

                            Log.d("BOUCLE LA 3 ", itemlist.getName());

                            if (getString(R.string.notifications_download).equals("1")) {

                                builder.setContentText(getString(R.string.notif_download_complete))
                                        .setProgress(0,0,false).setSmallIcon(R.drawable.ic_action_tick)
                                        .setDefaults(Notification.DEFAULT_ALL).setColor(getResources().getColor(R.color.notification_background));
                                nm.notify(1, builder.build());

                            }

                            publishResults(getResources().getString(R.string.opening_file));

                        } else {

                            Log.d("BOUCLE LA 3 ", "Aucun fichier trouvé");
                        }
                    }
                }
            } catch (IOException e) {
                // A read or write failure closes the streams, removes the part written so far (it
                // would be taken for the publication later) and is reported with the
                // connection-lost title so the download dialog can be closed.
                e.printStackTrace();
                try {
                    if (input != null) input.close();
                    if (fileoutput != null) fileoutput.close();
                } catch (IOException ignored) {
                }
                output.delete();
                // en cas d'erreur réseau lors du téléchargement, annule le dialog de téléchargement
                publishResults(getResources().getString(R.string.dialog_internet_lost_title));
            }

        } else {
            // si l'utilisateur n'est pas connecté à internet
            publishResults(getResources().getString(R.string.no_internet_title));
        }

    }

    /**
     * The broadcast action is PublicationDescription.PACKAGE_NAME. Receivers read MESSAGE, which
     * holds either a localized string or the percent as bare digits.
     */
    private void publishResults(String message) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(MESSAGE, message);
        sendBroadcast(intent);
    }

    /**
     * IntentService needs a no-argument constructor, and the name given here names its worker
     * thread.
     */
    public DownloadService() {
        super("DownloadService");
    }

    // supprime tous les fichiers d'un répertoire
    public void deleteRecursive(File fileorDirectory) {
        if (fileorDirectory.isDirectory())
            for (File child : fileorDirectory.listFiles()) {
                deleteRecursive(child);
            }
        fileorDirectory.delete();
    }

    /**
     * This only logs names, with spaces shown as hyphens to match how names are stored.
     */
    public void listFilesForFolder(File folder) {
        for (File itemlist : folder.listFiles()) {
            if (itemlist.isDirectory()) {
                listFilesForFolder(itemlist);
            } else {
                Log.d("LIST", itemlist.getName().replace(" ", "-"));
            }
            Log.d("LIST FIN", "folder : " + folder);
        }
        Log.d("LIST FIN", "pas dedans : " + folder);
    }

    public void unZipTask(String FilePath, String dossiercomplet) {

        try {

            publishResults(getResources().getString(R.string.loading_file));

            if (FilePath.endsWith(".zip")) {

                Log.d("ON PASSE DANS LE DEZIP", FilePath.toString() + " " + dossiercomplet.toString());
                Decompress d = new Decompress(FilePath, dossiercomplet);
                d.unzip();

                // On supprime le fichier zip téléchargé
                File file = new File(FilePath);
                // The zip is deleted after extraction because the folder scan in onHandleIntent
                // extracts any zip it finds, so a leftover archive would be unpacked again on the
                // next request.
                if (file.exists()) {

                    file.delete();

                }

                // On supprime le dossier MACOSX si présent

                File dossier2 = new File(dossiercomplet + "/" + "__MACOSX");
                // __MACOSX is looked for in the folder the zip was extracted to. Its entries are
                // deleted with their contents before the folder itself.
                if (dossier2.exists()) {

                    String[] children = dossier2.list();
                    for (int i = 0; i < children.length; i++) {

                        deleteRecursive(new File(dossier2, children[i]));
                    }

                    dossier2.delete();

                }

                listefichiers = new File(folder_full_path).listFiles();

                for (File itemlist : listefichiers) {
                    // pour chaque elément du repertoire
                    if (itemlist.isFile() && (itemlist.getName().endsWith(".pdf") || itemlist.getName().endsWith(".PDF"))) {
                        Log.d("BOUCLE LA 9 ", "" + itemlist.getName());
                        // A name starting with "main" is the full publication, and one starting
                        // with "sample" is the extract.
                        if (itemlist.getName().startsWith("main")) {
                            // extension pdf autogénéré propre au fichier téléchargé complet
                            Log.d("BOUCLE LA 10 ", "1");
                            if (getString(R.string.notifications_download).equals("1") && builder != null) {

                                builder.setContentText(getString(R.string.notif_download_complete))
                                        .setProgress(0,0,false).setSmallIcon(R.drawable.ic_action_tick)
                                        .setDefaults(Notification.DEFAULT_ALL).setColor(getResources().getColor(R.color.notification_background));
                                nm.notify(1, builder.build());

                            }
                            publishResults(getResources().getString(R.string.opening_file));

                        } else if (itemlist.getName().startsWith("sample")) {
                            // extension pdf autogénéré propre au fichier téléchargé ne contenant que l'extrait
                            Log.d("BOUCLE LA 11 ", "1");

                            if (getString(R.string.notifications_download).equals("1") && builder != null) {

                                builder.setContentText(getString(R.string.notif_download_complete))
                                        .setProgress(0,0,false).setSmallIcon(R.drawable.ic_action_tick)
                                        .setDefaults(Notification.DEFAULT_ALL).setColor(getResources().getColor(R.color.notification_background));
                                nm.notify(1, builder.build());

                            }

                            publishResults(getResources().getString(R.string.opening_extract));

                        } else {
                            // S'il y a un fichier .pdf à la racine du dossier
                            Log.d("BOUCLE LA 12 ", "2");
                            publishResults(getResources().getString(R.string.loading_file));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // the caller's dialog is told the file could not be made ready, as for a broken download
            publishResults(getResources().getString(R.string.dialog_internet_lost_title));
        }

    }
}
