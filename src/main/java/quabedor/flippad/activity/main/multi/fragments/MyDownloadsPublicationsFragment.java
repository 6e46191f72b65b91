/*
 * Lists, in a grid, the publications the database marks as displayed whose files are present in
 * app-private storage. onCreateView inflates the layout, and onActivityCreated resolves the
 * category from the app type and arguments, sizes the grid by screen class, builds an empty
 * adapter and starts a task. The task does no background work. Its onPostExecute, on the main
 * thread, queries the database, checks each publication's expected files on disk, adds the matches
 * to the adapter and shows an empty-state message when none match.
 */
package quabedor.flippad.activity.main.multi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMulti;
import quabedor.flippad.adapters.CardViewTabMyDownloads;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.database.Publication;

public class MyDownloadsPublicationsFragment extends Fragment {

    private HomeActivityMulti act;

    private RecyclerView recyclerViewPublications;
    private RecyclerView.LayoutManager layoutManagerPublications;
    private CardViewTabMyDownloads mAdapter;
    private TextView no_publication;
    private ProgressBar mProgressBar;

    private DatabaseHandler dbh;
    private List<Publication> cal;
    private List<Publication> publicationList = new ArrayList<Publication>();

    public String category;
    private String code_app;

    public static final String CATEGORY = "";
    public static final String CODE_APP = "";

    private View rootView;
    private Context c;


    public static Fragment newInstance(Context context) {
        MyDownloadsPublicationsFragment f = new MyDownloadsPublicationsFragment();

        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_home_multi_fragment_downloads, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        c = getActivity();
        act = (HomeActivityMulti) getActivity();


        // App type "2" takes the category straight from the arguments, and type "3" reads an app
        // code and maps it to one of two tab categories. Any other type, or an unmatched code,
        // leaves category null until the default below.
        if (getResources().getString(R.string.app_type).equals("2")) {
            category = getArguments().getString(CATEGORY);
        } else if (getResources().getString(R.string.app_type).equals("3")) {
            code_app = getArguments().getString(CODE_APP);
            if (getResources().getString(R.string.cat_first_code).equals(code_app)) {
                category = getResources().getString(R.string.cat_first_tab);
            } else if (getResources().getString(R.string.cat_second_code).equals(code_app)) {
                category = getResources().getString(R.string.cat_second_tab);
            }
        }



        // On vérifie si c'est null, si oui on le met à vide...
        if (category == null) {
            category = "";
        }
        if (code_app == null) {
            code_app = "";
        }


        recyclerViewPublications = (RecyclerView) rootView.findViewById(R.id.recycler_view_publications);
        recyclerViewPublications.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = null;

        // Masking screenLayout keeps only the size class. Columns are then 1 for small, 2 for
        // normal, 3 for large, 4 for xlarge, and 2 when the size is undefined or unknown.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                layoutManager = new GridLayoutManager(c, 3);
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                layoutManager = new GridLayoutManager(c, 2);
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                layoutManager = new GridLayoutManager(c, 1);
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                layoutManager = new GridLayoutManager(c, 4);
                break;

            default:
                layoutManager = new GridLayoutManager(c, 2);
                break;
        }



        recyclerViewPublications.setLayoutManager(layoutManager);
        // Removed cards animate out over 1000 ms.
        recyclerViewPublications.getItemAnimator().setRemoveDuration(1000);

        dbh = new DatabaseHandler(c);

        no_publication = (TextView) rootView.findViewById(R.id.no_publication);
        no_publication.setVisibility(View.GONE);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // The task starts before mAdapter exists. This works because onPostExecute is posted to
        // the main thread and cannot run until this method returns. onPreExecute runs at once
        // inside execute, so it must not touch the adapter.
        new InitializeDownloadedPublicationsTask().execute();

        mAdapter = new CardViewTabMyDownloads(new ArrayList<Publication>(), R.layout.activity_home_multi_grid, act);
        recyclerViewPublications.setAdapter(mAdapter);

        // Hiding the list and showing the spinner after execute still takes effect first, for the
        // same reason, and onPostExecute reverses both.
        recyclerViewPublications.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        dbh = new DatabaseHandler(activity);
    }


    /**
     * The task's real work sits in onPostExecute, so the database query and the file-existence
     * checks all run on the main thread.
     */
    private class InitializeDownloadedPublicationsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) { return null; }

        @Override
        protected void onPostExecute(Void result) {

            recyclerViewPublications.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            cal = dbh.getDisplayedPublications();

            for (Publication publication : cal) {

                // Check si c'est téléchargé à partir des urls, et si ce ne l'est pas, nous check l'existence
                // des dossiers...


                String sampleurl = publication.getSampleurl();
                String downloadurl = publication.getDownloadurl();

                // Each publication's files live under
                // filesDir/dl_foldername/dl_folderdocs/<folder>/, where <folder> is the name of
                // the directory two levels above the download URL's file. For example, a download
                // URL ending in /issue12/pdf/mag.pdf gives pdfFileName "mag.pdf" and folder
                // "issue12".
                String dirPath = c.getFilesDir().toString() + File.separator + getResources().getString(R.string.dl_foldername) + File.separator + getResources().getString(R.string.dl_folderdocs) + File.separator;
                String pdfFileName = publication.getDownloadurl().substring(downloadurl.lastIndexOf('/') + 1);
                String samplePdfFileName = publication.getSampleurl().substring(sampleurl.lastIndexOf('/') + 1);


                String flipbookpdf = new File(publication.getDownloadurl()).getParentFile().getParentFile().getName();

                File checkDirZip = new File(dirPath + flipbookpdf + File.separator + getResources().getString(R.string.dl_fulldocs) + File.separator + getResources().getString(R.string.local_zipname));
                File checkDirPdf = new File(dirPath + flipbookpdf + File.separator + getResources().getString(R.string.dl_fulldocs) + File.separator + pdfFileName);
                File checkDirPdf2 = new File(dirPath + flipbookpdf + File.separator + getResources().getString(R.string.dl_fulldocs) + File.separator + getResources().getString(R.string.local_pdfname));
                File checkDirJpgs = new File(dirPath + flipbookpdf + File.separator + getResources().getString(R.string.dl_extractdocs) + File.separator + samplePdfFileName);
                File checkDirJpg = new File(dirPath + flipbookpdf + File.separator + getResources().getString(R.string.dl_extractdocs) + File.separator + getResources().getString(R.string.local_samplepdfname));


                // A publication counts as downloaded if any one of five paths exists. In
                // dl_fulldocs these are the local zip, the PDF under its URL name and the local
                // PDF name. In dl_extractdocs they are the sample under its URL name and the local
                // sample name.
                if (checkDirZip.exists() || checkDirPdf.exists() || checkDirPdf2.exists() || checkDirJpgs.exists() || checkDirJpg.exists()) {
                    publicationList.add(publication);
                    mAdapter.addPublication(publication);
                }
            }

            // The adapter was created empty in onActivityCreated, so its count here equals the
            // matches just added. The message shows when the query returned nothing or when no
            // publication had a file on disk.
            if (cal.isEmpty() || mAdapter.getItemCount() == 0) {
                no_publication.setText("Aucun téléchargement");
                no_publication.setVisibility(View.VISIBLE);
            }


            super.onPostExecute(result);
        }
    }

}
