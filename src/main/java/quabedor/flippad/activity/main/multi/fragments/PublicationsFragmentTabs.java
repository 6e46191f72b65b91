/*
 * Shows publications from the local database as one featured row above a grid, with an optional
 * row of category buttons. onActivityCreated picks the starting category from the app_type
 * resource and the fragment arguments, builds the buttons when there are two or more categories,
 * sets up both lists and starts InitializePublicationsTask. Each button tap sets the category
 * field and starts the task again. The task empties both adapters, reads the latest publication
 * and the publications of the current category, and refills the views. The category field is the
 * state shared by the buttons and the task, and it is non-null by the time the first task runs.
 */
package quabedor.flippad.activity.main.multi.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMulti;
import quabedor.flippad.adapters.CardViewFeaturedPublicationAdapter;
import quabedor.flippad.adapters.CardViewTabPublicationsAdapter;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.database.Publication;

public class PublicationsFragmentTabs extends Fragment {
    /**
     * Argument keys read in onActivityCreated; which one is read depends on app_type.
     */
    public static final String CODE_APP = "code_app";
    public static final String CATEGORY = "category";
    /**
     * Current category name as stored in the database, prefix included; an empty string makes the
     * task load every displayed publication.
     */
    public String category;
    private String code_app;
    private Context context;
    private DatabaseHandler dbh;
    private Publication publication_featured;
    private List<Publication> publications_list;
    /**
     * Returns a new fragment with no arguments set; the context parameter is not used.
     */
    public static Fragment newInstance(Context context) {
        PublicationsFragmentTabs f = new PublicationsFragmentTabs();
        return f;
    }

    private HomeActivityMulti homeActivity;
    private RecyclerView recyclerViewFeaturedPublication;
    private ProgressBar mProgressBar;
    private RecyclerView recyclerViewPublications;
    private CardViewFeaturedPublicationAdapter adapterFeaturedPublication;
    private CardViewTabPublicationsAdapter adapterPublications;
    private TextView no_publication;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because onActivityCreated finds every child view through it.
        rootView = inflater.inflate(R.layout.activity_home_multi_fragment_publications, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        // The cast requires the host activity to be a HomeActivityMulti; the adapters below
        // receive it.
        homeActivity = (HomeActivityMulti) getActivity();

        // app_type "2" takes the category straight from the arguments, "3" maps code_app to one of
        // two tab categories from resources, and "4" uses the empty string, meaning all
        // publications.
        if(getResources().getString(R.string.app_type).equals("2"))
        {
        category = getArguments().getString(CATEGORY);
        }
        else if(getResources().getString(R.string.app_type).equals("3"))
        {
            code_app = getArguments().getString(CODE_APP);
            // If code_app matches neither code, category stays null and the first-category default
            // further down applies.
            if(getResources().getString(R.string.cat_first_code).equals(code_app)){
                category = getResources().getString(R.string.cat_first_tab);
            }
            else if(getResources().getString(R.string.cat_second_code).equals(code_app)){
                category = getResources().getString(R.string.cat_second_tab);
            }
        }
        else if(getResources().getString(R.string.app_type).equals("4"))
        {
            category = "";
        }

        Log.d("CODE_APP", "code_app : "+code_app + " | category : "+ category);

        dbh = new DatabaseHandler(context);

        if(dbh.getCategoriesCount()>1){
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.category_buttons);

            // Holds all buttons in a single row, which is attached to category_buttons only after
            // the loop has filled it.
            final LinearLayout linearLayout = new LinearLayout (getActivity());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

            // getCategoriesCount and getCategoriesName are called again on each pass rather than
            // read once.
            for(int i=0;i<dbh.getCategoriesCount();i++){
                Button button = new Button(getActivity());
                // Final so the click listener captures the full name; the prefix is stripped only
                // from the label, and the full name is what the database query needs.
                final String category_complete_name = dbh.getCategoriesName().get(i);
                Log.d("CATEGORY PUBLICATIONS",dbh.getCategoriesCount()+" category_complete_name : "+category_complete_name);
                // Empty names get no button, but i still advances, so button ids can skip values.
                if(!category_complete_name.isEmpty() || !category_complete_name.equals("")){
                    // Strip the leading ordering prefix (e.g. "01_") from the displayed name
                    String cat_name = category_complete_name;
                    // Example: "01_News" gives num "01_", and the label becomes "News".
                    if(Character.isDigit(cat_name.charAt(0))) {
                        String num = cat_name.substring(0, 3);
                        cat_name = cat_name.replaceFirst(num, "");
                    }

                    // The height of 70 is in pixels, as LayoutParams takes raw pixel values.
                    android.widget.LinearLayout.LayoutParams params=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,70);
                    params.setMargins(5, 0, 5, 0);
                    button.setLayoutParams(params);
                    button.setBackgroundResource(R.drawable.shape_category);
                    button.setTextColor(getResources().getColor(R.color.fond_activityhomemulti_buttons_text));
                    button.setText(cat_name);
                    button.setId(i+1);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the full, prefixed name and reloads both lists through a new
                            // task, which clears the old items first.
                            category = category_complete_name;
                            Log.d("CATEGORY PUBLICATIONS",""+category);
                            new InitializePublicationsTask().execute();
                        }
                    });
                    linearLayout.addView(button);
                }
            }
            layout.addView(linearLayout);
        }

        // When neither app_type nor the arguments chose a category, the first category name, if
        // any and not empty, is used.
        if (category == null && !dbh.getCategoriesName().isEmpty() && !dbh.getCategoriesName().get(0).isEmpty()) {
            category = dbh.getCategoriesName().get(0);
        }

        // Both fields end up non-null, so the task can call category.isEmpty() safely; code_app is
        // only used in the log line above.
        if(category==null){
            category = "";
        }
        if(code_app==null){
            code_app = "";
        }
        recyclerViewFeaturedPublication = (RecyclerView) rootView.findViewById(R.id.recycler_view_featured_publication);
        recyclerViewFeaturedPublication.setNestedScrollingEnabled(false); // permet de scroller jusqu'au bout
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewFeaturedPublication.setLayoutManager(layoutManager);

        recyclerViewPublications = (RecyclerView) rootView.findViewById(R.id.recycler_view_publications);
        recyclerViewPublications.setNestedScrollingEnabled(false); // permet de scroller jusqu'au bout
        final RecyclerView.LayoutManager layoutManagerPublications;
        // Grid span counts: 1 for small, 2 for normal, 3 for large and 4 for xlarge screens, and 1
        // for an undefined size.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) // SMARTPHONE
        {
            layoutManagerPublications = new GridLayoutManager(context,1);
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) // SMALL TABLETTE
        {
            layoutManagerPublications = new GridLayoutManager(context,2);
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) // BIG TABLETTE
        {
            layoutManagerPublications = new GridLayoutManager(context,3);
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) // LARGE TABLETTE
        {
            layoutManagerPublications = new GridLayoutManager(context,4);
        }
        else {
            layoutManagerPublications = new GridLayoutManager(context,1);
        }
        recyclerViewPublications.setLayoutManager(layoutManagerPublications);



        // Both adapters start empty; the task fills them.
        adapterFeaturedPublication = new CardViewFeaturedPublicationAdapter(new Publication(),R.layout.activity_home_multi_row_featured, homeActivity);
        adapterPublications = new CardViewTabPublicationsAdapter(new ArrayList<Publication>(),R.layout.activity_home_multi_grid, homeActivity);
        recyclerViewFeaturedPublication.setAdapter(adapterFeaturedPublication);
        recyclerViewPublications.setAdapter(adapterPublications);

        no_publication = (TextView) rootView.findViewById(R.id.no_publication);
        no_publication.setVisibility(View.GONE);

        mProgressBar =  (ProgressBar) rootView.findViewById(R.id.progressBar);

        // onPostExecute runs later on this same UI thread, so the hide-and-show lines below always
        // take effect before the task makes the lists visible.
        new InitializePublicationsTask().execute();

        recyclerViewFeaturedPublication.setVisibility(View.GONE);
        recyclerViewPublications.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reload task shared by the first load and every category tap.
     */
    private class InitializePublicationsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // No background work is done; every database read happens in onPostExecute on the UI
            // thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing first keeps a reload from appending to the previous category's items.
            adapterFeaturedPublication.clear();
            Log.d("caca", "clear");
            adapterFeaturedPublication.notifyDataSetChanged();

            adapterPublications.clear();
            adapterPublications.notifyDataSetChanged();

            recyclerViewFeaturedPublication.setVisibility(View.VISIBLE);
            recyclerViewPublications.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            // The featured item is the latest publication overall, not filtered by category.
            publication_featured = dbh.getLastPublication();
            if (!category.isEmpty() && !category.equals("")) {
                publications_list = dbh.getDisplayedPublicationsInCategory(category,context);
            } else
                publications_list = dbh.getDisplayedPublications();

            adapterFeaturedPublication.setFeaturedPublication(publication_featured);
            Log.d("caca", "add");
            // The copy keeps publications_list intact. The first entry is dropped only when it is
            // the featured one and there are two or more, e.g. 5 publications put 4 in the grid,
            // while 1 publication stays in it.
            List<Publication> publications = new ArrayList<>(publications_list);
            // The match is made on getAutoincrement; a first entry that is not the featured one
            // stays in the grid.
            if (publications.size() > 1 && publications.get(0).getAutoincrement() == publication_featured.getAutoincrement()) {
                publications.remove(0);
            }

            for(Publication publication : publications)
            {
                adapterPublications.addPublication(publication);
            }

            // Tested on the full list, so one publication that is also featured still counts as
            // content.
            if (publications_list.isEmpty())
                no_publication.setVisibility(View.VISIBLE);
            else
                no_publication.setVisibility(View.GONE);

            super.onPostExecute(result);
        }

    }
}
