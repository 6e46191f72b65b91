/*
 * Lists displayed publications from the database in a single vertical column, optionally limited
 * to one category. onActivityCreated resolves the category from the app-type resource and the
 * fragment arguments, sets up the list, adapter and database handle, and starts a task. In the
 * task, onPreExecute empties the adapter and doInBackground empties publicationList. onPostExecute
 * then runs the query and fills both the list and the adapter with the same results.
 */
package quabedor.flippad.activity.main.multi.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMultiNew;
import quabedor.flippad.adapters.CardViewAdapter;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.database.Publication;

public class PublicationsFragment extends Fragment {

	private HomeActivityMultiNew act;

    private RecyclerView recyclerViewPublications;
	private RecyclerView.LayoutManager layoutManagerPublications;
    private CardViewAdapter mAdapter;
    private TextView no_publication;
    private ProgressBar mProgressBar;

    private DatabaseHandler dbh;
    private List<Publication> cal;
    private List<Publication> publicationList = new ArrayList<Publication>();

    public String category;
	private String code_app;

    /**
     * These are the argument keys read in onActivityCreated: CATEGORY when app_type is "2", and
     * CODE_APP when it is "3".
     */
    public static final String CATEGORY = "category";
	public static final String CODE_APP = "code_app";
	
    private View rootView;
    private Context c;


	public static Fragment newInstance(Context context) {
        PublicationsFragment f = new PublicationsFragment();
	    
        return f;
    }

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_home_multi_fragment_publications, container, false);
        
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        c = getActivity();
		act = (HomeActivityMultiNew) getActivity();

		// Type "3" maps the app code to a tab category. A code equal to cat_first_code yields
		// cat_first_tab, one equal to cat_second_code yields cat_second_tab, and any other code
		// leaves category null. Other app types set neither field.
		if(getResources().getString(R.string.app_type).equals("2")) {
    		category = getArguments().getString(CATEGORY);
		} else if(getResources().getString(R.string.app_type).equals("3")) {
			code_app = getArguments().getString(CODE_APP);
			if(getResources().getString(R.string.cat_first_code).equals(code_app)) {
				category = getResources().getString(R.string.cat_first_tab);
			} else if(getResources().getString(R.string.cat_second_code).equals(code_app)) {
				category = getResources().getString(R.string.cat_second_tab);
			}
		}

        Log.d("CODE_APP", "code_app : " + code_app + " | category : " + category);

		// On vérifie si c'est null, si oui on le met à vide...
		if(category == null) {
			category = "";
		}
		if(code_app == null) {
			code_app = "";
		}

		
		recyclerViewPublications = (RecyclerView) rootView.findViewById(R.id.recycler_view_publications);
		recyclerViewPublications.setHasFixedSize(true);

		// A LinearLayoutManager with default arguments gives one vertical column whatever the
		// screen size.
		layoutManagerPublications = new LinearLayoutManager(getActivity());

        recyclerViewPublications.setLayoutManager(layoutManagerPublications);

		mAdapter = new CardViewAdapter(new ArrayList<Publication>(), R.layout.activity_home_multi_row, act);
		recyclerViewPublications.setAdapter(mAdapter);

		dbh = new DatabaseHandler(c);
	        
		no_publication = (TextView) rootView.findViewById(R.id.no_publication);
        no_publication.setVisibility(View.GONE);
        
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // onPostExecute is posted to the main thread, so it runs after the visibility changes
        // below and then reverses them.
        new InitializePublicationsTask().execute();

        recyclerViewPublications.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

	
	private class InitializePublicationsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

			// This runs synchronously inside execute, so the adapter is empty before any query
			// results arrive.
			mAdapter.clear();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
        	// Clearing here, before onPostExecute refills it, keeps publicationList equal to the
        	// adapter's contents instead of letting it grow if the task runs again on the same
        	// fragment.
        	publicationList.clear();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            recyclerViewPublications.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

        	// The query runs on the main thread. An empty category means no filter.
        	cal = category.isEmpty() ? dbh.getDisplayedPublications() : dbh.getDisplayedPublicationsInCategory(category, c);

			for (Publication publication : cal) {
        		publicationList.add(publication);
				mAdapter.addPublication(publication);
			}

            // Only an empty query result shows the no_publication view, with whatever text the
            // layout gives it.
            if (cal.isEmpty()) {
                no_publication.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(result);
        }
    }

}
